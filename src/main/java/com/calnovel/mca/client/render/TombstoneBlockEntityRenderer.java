/*
 * Draws a tombstone's buried name as a name tag. extractRenderState first runs the default
 * extraction, which fills the base fields such as the light that submit reads, and then attaches
 * the block's data. submit uses only that render state.
 */
package com.calnovel.mca.client.render;

import com.calnovel.mca.block.TombstoneBlock;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/** Writes the name of the one buried on the face of a filled tombstone; an empty one shows nothing. */
public final class TombstoneBlockEntityRenderer implements BlockEntityRenderer<TombstoneBlock.Data, TombstoneBlockEntityRenderState> {
    public TombstoneBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public TombstoneBlockEntityRenderState createRenderState() {
        return new TombstoneBlockEntityRenderState();
    }

    @Override
    public void extractRenderState(TombstoneBlock.Data data, TombstoneBlockEntityRenderState state, float partialTicks, Vec3 camera,
            ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(data, state, partialTicks, camera, breakProgress);
        // Stores a reference to the block's data object, not a copy; submit reads the name from
        // it.
        state.data = data;
    }

    @Override
    public void submit(TombstoneBlockEntityRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // A state that never had data attached draws nothing.
        if (state.data == null) return;
        state.data.getEntityName().ifPresent(name -> {
            // On the stone's face, a little below its top.
            pose.pushPose();
            // Offsets are in block units from the block's corner, so 0.5 on x and z centres the
            // tag.
            pose.translate(0.5, 0.6, 0.5);
            collector.submitNameTag(pose, Component.literal(name), state.lightCoords);
            // Matches the pushPose so the translation does not carry over to later submissions
            // that use the same pose stack.
            pose.popPose();
        });
    }
}
