package com.calnovel.mca.mixin;

import com.calnovel.mca.server.SpawnQueue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A raider that joins a raid waits to become one of the mod's raider people, keeping its place in the raid. */
@Mixin(Raider.class)
abstract class MixinRaider {
    @Inject(method = "setCurrentRaid", at = @At("TAIL"))
    private void mca$queueRaidMember(Raid raid, CallbackInfo ci) {
        Raider raider = (Raider) (Object) this;
        // setCurrentRaid is also called with null when a raider leaves its raid. Only joining a
        // raid, on the server, queues it.
        if (raid != null && raider.level() instanceof ServerLevel) {
            SpawnQueue.getInstance().add(raider);
        }
    }
}
