/*
 * Adds a boolean to each iron golem render state through the RaiderGolemAppearance interface, so
 * code holding the state can cast it to that interface to set and read it.
 */
package com.calnovel.mca.mixin.client;

import com.calnovel.mca.entity.RaiderGolemAppearance;

import net.minecraft.client.renderer.entity.state.IronGolemRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Stores the grey-raider visual flag on the iron golem render state.
 */
@Mixin(IronGolemRenderState.class)
abstract class MixinIronGolemRenderState implements RaiderGolemAppearance {

    @Unique
    private boolean mca$greyRaider;

    @Override
    public boolean mca$isGreyRaider() {
        return mca$greyRaider;
    }

    @Override
    public void mca$setGreyRaider(boolean greyRaider) {
        mca$greyRaider = greyRaider;
    }
}
