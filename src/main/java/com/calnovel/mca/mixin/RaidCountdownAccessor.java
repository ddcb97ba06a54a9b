/*
 * Gives write access to a raid's private cooldown counter and centre position, and read access to
 * its private boss bar event, without subclassing Raid.
 */
package com.calnovel.mca.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.entity.raid.Raid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Raid.class)
public interface RaidCountdownAccessor {
    @Accessor("raidCooldownTicks")
    void mca$setRaidCooldownTicks(int ticks);

    @Accessor("center")
    void mca$setCenter(BlockPos center);

    @Accessor("raidEvent")
    ServerBossEvent mca$getRaidEvent();
}
