/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;

/** Draws a living entity's model with its texture, then its layers. */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    public final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    public List<RenderLayer<S, M>> layers() {
        return List.copyOf(layers);
    }

    @Override
    public M getModel() {
        return model;
    }

    public abstract Identifier getTextureLocation(S state);

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Rotations come from this tick alone, while the game blends them with the previous tick
        // by partialTick and wraps the head turn to -180..180.
        state.bodyRot = entity.yBodyRot;
        state.yRot = entity.getYHeadRot() - entity.yBodyRot;
        state.xRot = entity.getXRot();
        state.deathTime = entity.deathTime > 0 ? entity.deathTime + partialTick : 0;
        state.isBaby = entity.isBaby();
        state.isInWater = entity.isInWater();
        state.hasRedOverlay = entity.hurtTime > 0 || entity.deathTime > 0;
        state.pose = entity.isSleeping() ? Pose.SLEEPING : entity.isShiftKeyDown() ? Pose.CROUCHING : Pose.STANDING;
        state.ageScale = entity.isBaby() ? 0.5f : 1.0f;
        if (state instanceof HumanoidRenderState humanoid) {
            humanoid.isCrouching = entity.isShiftKeyDown();
            humanoid.isPassenger = entity.isPassenger();
            humanoid.isUsingItem = entity.isUsingItem();
            humanoid.ticksUsingItem = entity.getTicksUsingItem();
            humanoid.isVisuallySwimming = entity.isSwimming();
        }
    }

    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        // Only the scale is applied, while the game also turns the pose by body rotation, then
        // flips and shifts it to the model's origin.
        poseStack.scale(state.scale * state.ageScale, state.scale * state.ageScale, state.scale * state.ageScale);
        model.setupAnim(state);
        int overlay = OverlayTexture.pack(0, OverlayTexture.v(state.hasRedOverlay));
        if (!state.isInvisible) {
            collector.submitModel(model, state, poseStack, RenderTypes.entityCutout(getTextureLocation(state)), state.lightCoords, overlay, -1, null);
        }
        for (RenderLayer<S, M> layer : layers) {
            layer.submit(poseStack, collector, state.lightCoords, state, state.yRot, state.xRot);
        }
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }
}
