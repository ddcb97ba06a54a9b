package com.calnovel.mca.mixin.client;

import com.calnovel.mca.client.render.JockeySaddleState;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Living render states (those of hoglins, spiders and chickens among them) carry the saddle item
 * of a jockey mount for the saddle layer; empty on anything unsaddled.
 */
@Mixin(LivingEntityRenderState.class)
abstract class MixinLivingEntityRenderState implements JockeySaddleState {
    /**
     * One holder per state. It is updated in place on each extraction and never replaced.
     */
    @Unique
    private final ItemStackRenderState mca$jockeySaddle = new ItemStackRenderState();

    @Override
    public ItemStackRenderState mca$getJockeySaddleItem() {
        return mca$jockeySaddle;
    }
}
