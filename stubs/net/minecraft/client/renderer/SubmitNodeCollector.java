/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

/**
 * Collects what a frame asks to draw (models, model parts, name tags) with the transform at the
 * time, instead of drawing; a test reads {@link #submissions()}.
 */
public class SubmitNodeCollector {
    /** One draw request; unused fields are null or zero. */
    public record Submission(String kind, Object model, EntityRenderState state, RenderType renderType, int light,
                             int overlay, int color, Matrix4f pose, Component text) {
    }

    private final List<Submission> submissions = new ArrayList<>();

    public <S extends EntityRenderState> void submitModel(EntityModel<? super S> model, S state, PoseStack poseStack,
            RenderType renderType, int light, int overlay, int color, ModelFeatureRenderer.CrumblingOverlay crumbling) {
        // The crumbling overlay is dropped here; the game draws it over the model.
        submissions.add(new Submission("model", model, state, renderType, light, overlay, color,
                new Matrix4f(poseStack.last().pose()), null));
    }

    /** A single part; sprite, when given, replaces the render type's texture. */
    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light, int overlay, Identifier sprite) {
        RenderType type = sprite == null ? renderType : new RenderType(renderType.name(), sprite);
        submissions.add(new Submission("part", part, null, type, light, overlay, -1,
                new Matrix4f(poseStack.last().pose()), null));
    }

    public void submitNameTag(PoseStack poseStack, Component text, int light) {
        submissions.add(new Submission("name_tag", null, null, null, light, 0, -1, new Matrix4f(poseStack.last().pose()), text));
    }

    public List<Submission> submissions() {
        return List.copyOf(submissions);
    }
}
