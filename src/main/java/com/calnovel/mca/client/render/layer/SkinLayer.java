package com.calnovel.mca.client.render.layer;

import com.calnovel.mca.client.model.CommonVillagerModel;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Draws a texture layer of a person with its own model copy, posed like the parent model, tinted
 * by {@link #getColor}. Nothing is drawn when {@link #getSkin} gives no texture.
 */
public abstract class SkinLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>> extends RenderLayer<S, M> {
    protected final M model;
    /**
     * Kept per layer instance and never cleared.
     */
    private final Map<String, Identifier> textures = new HashMap<>();

    protected SkinLayer(RenderLayerParent<S, M> parent, M model) {
        super(parent);
        this.model = model;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, S state, float yaw, float pitch) {
        Identifier skin = getSkin(state);
        // With no texture, the model is not even posed.
        if (skin == null) return;
        // The pose is copied before submitting, so the layer matches this frame's body.
        prepareModel(state);
        // The hurt overlay turns red while state.hasRedOverlay is set.
        int overlay = OverlayTexture.pack(0, OverlayTexture.v(state.hasRedOverlay));
        // ageInTicks % 1 is the fractional tick, so 42.25 passes 0.25. The translucent type blends
        // partly transparent pixels.
        collector.submitModel(model, state, poseStack, RenderTypes.entityTranslucent(skin), light, overlay, getColor(state, state.ageInTicks % 1), null);
    }

    /** Copies the parent model's pose part by part, so the layer moves with the body. */
    protected void prepareModel(S state) {
        M parent = getParentModel();
        // Parts not listed here keep their own pose.
        CommonVillagerModel.copyPartState(model.head, parent.head);
        CommonVillagerModel.copyPartState(model.hat, parent.hat);
        CommonVillagerModel.copyPartState(model.body, parent.body);
        CommonVillagerModel.copyPartState(model.rightArm, parent.rightArm);
        CommonVillagerModel.copyPartState(model.leftArm, parent.leftArm);
        CommonVillagerModel.copyPartState(model.rightLeg, parent.rightLeg);
        CommonVillagerModel.copyPartState(model.leftLeg, parent.leftLeg);
    }

    protected void setAllVisible(M model, boolean visible) {
        model.setAllVisible(visible);
    }

    /** The ARGB tint; plain white by default. */
    protected int getColor(S state, float tickDelta) {
        return 0xFFFFFFFF;
    }

    /** The texture to draw, or null for none. */
    protected abstract Identifier getSkin(S state);

    /** The texture made for a key, made once by the factory and kept per layer. */
    protected Identifier cached(String key, Function<String, Identifier> factory) {
        // The factory runs once per key. computeIfAbsent stores no null result, so a null is asked
        // for again next time.
        return textures.computeIfAbsent(key, factory);
    }
}
