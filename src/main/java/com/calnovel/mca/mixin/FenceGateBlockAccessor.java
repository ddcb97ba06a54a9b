/*
 * Mixin accessor interface that reads the fence gate block's private type field and returns its
 * WoodType.
 */
package com.calnovel.mca.mixin;

import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.properties.WoodType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes a fence gate's wood type.
 */
@Mixin(FenceGateBlock.class)
public interface FenceGateBlockAccessor {
    /**
     * Mixin generates this getter's body, which reads the named field from the target block.
     */
    @Accessor("type")
    WoodType mca$woodType();
}
