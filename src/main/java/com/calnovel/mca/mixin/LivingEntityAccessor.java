package com.calnovel.mca.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes whether a living entity is currently jumping.
 */
@Mixin(LivingEntity.class)
public interface LivingEntityAccessor {
    /**
     * The generated getter reads the private jumping flag, which is set while the entity is being
     * told to jump.
     */
    @Accessor("jumping")
    boolean mca$isJumping();
}
