/*
 * At the end of each living entity's render-state extraction, the entity's SADDLE slot is written
 * into the saddle item held by the state through JockeySaddleState. This runs for every living
 * entity, saddled or not, and overwrites that item on each extraction.
 */
package com.calnovel.mca.mixin.client;

import com.calnovel.mca.client.render.JockeySaddleState;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Copies a mount's saddle slot into its render state, for the jockey saddle layer. */
@Mixin(LivingEntityRenderer.class)
abstract class MixinLivingEntityRenderer {
    /**
     * TAIL runs after vanilla has filled the state.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V", at = @At("TAIL"))
    private void mca$extractJockeySaddle(LivingEntity entity, LivingEntityRenderState state, float partialTick, CallbackInfo ci) {
        ((JockeySaddleState) state).mca$getJockeySaddleItem().update(entity.getItemBySlot(EquipmentSlot.SADDLE));
    }
}
