/*
 * Starts a zombie villager's cure from mod code with a chosen timer; the UUID may be null when no
 * starter is recorded.
 */
package com.calnovel.mca.mixin;

import java.util.UUID;

import net.minecraft.world.entity.monster.zombie.ZombieVillager;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ZombieVillager.class)
public interface ZombieVillagerAccessor {
    @Invoker("startConverting")
    void mca$startConverting(@Nullable UUID uuid, int timer);
}
