/*
 * Ties MCA villages into vanilla raids at several points of Raid. Each tick first calls
 * PillagerRaids.update. The tick's village check also accepts a registered village at the raid
 * center. Wave spawn positions are redirected for underwater villages. The raider count and health
 * totals each gain what PillagerRaids reports for this raid, so both totals include MCA
 * participants.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.server.PillagerRaids;
import com.calnovel.mca.server.UnderwaterVillageSupport;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.raid.Raid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets raids spawn around underwater villages, recognizes registered MCA villages as raid
 * targets, and counts MCA raid participants towards the raid's raiders and health.
 */
@Mixin(Raid.class)
public abstract class MixinRaid {
    @Inject(method = "findRandomSpawnPos", at = @At("HEAD"), cancellable = true)
    private void mca$underwaterWaveSpawn(ServerLevel world, int maxTries, CallbackInfoReturnable<BlockPos> cir) {
        Raid raid = (Raid) (Object) this;
        // Looks up the nearest village with a range of 4 around the raid center. Only an
        // underwater village replaces the vanilla spawn search; otherwise vanilla runs unchanged.
        Optional<Village> village = VillageManager.get(world).findNearestVillage(raid.getCenter(), 4);
        if (village.isPresent() && village.get().isUnderwater()) {
            cir.setReturnValue(UnderwaterVillageSupport.findRaidSpawn(world, raid.getCenter(), maxTries));
        }
    }

    @ModifyExpressionValue(method = "tick", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerLevel;isVillage(Lnet/minecraft/core/BlockPos;)Z"))
    private boolean mca$recognizeRegisteredVillage(boolean vanilla,
                                                     @Local(argsOnly = true) ServerLevel world) {
        // A vanilla village hit is kept as is; only a miss asks VillageManager.
        if (vanilla) {
            return true;
        }

        Raid raid = (Raid) (Object) this;
        // Passes 0 here, where the spawn lookup passes 4.
        return VillageManager.get(world).findNearestVillage(raid.getCenter(), 0).isPresent();
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void mca$updatePeople(ServerLevel world, CallbackInfo ci) {
        // Runs at the head of each tick, before any of vanilla's tick logic.
        PillagerRaids.update((Raid) (Object) this, world);
    }

    @Inject(method = "getTotalRaidersAlive", at = @At("RETURN"), cancellable = true)
    private void mca$countPeople(CallbackInfoReturnable<Integer> cir) {
        // Adds to vanilla's result at return. For example, 5 vanilla raiders plus a count of 2
        // from PillagerRaids reports 7.
        cir.setReturnValue(cir.getReturnValue() + PillagerRaids.count((Raid) (Object) this));
    }

    @Inject(method = "getHealthOfLivingRaiders", at = @At("RETURN"), cancellable = true)
    private void mca$peopleHealth(CallbackInfoReturnable<Float> cir) {
        // Health is summed the same way, so vanilla's total and PillagerRaids' figure form one
        // number.
        cir.setReturnValue(cir.getReturnValue() + PillagerRaids.health((Raid) (Object) this));
    }
}
