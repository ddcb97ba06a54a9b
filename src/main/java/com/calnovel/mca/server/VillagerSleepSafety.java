/*
 * Runs each tick on the server for a living villager. It clears the infirmary-resting flag once
 * the villager no longer stands on a bed block, and wakes a sleeper who is not in a real bed close
 * by. Extreme sleepers are spared at night.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Traits;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public final class VillagerSleepSafety {

    private VillagerSleepSafety() {
    }

    public static void tick(VillagerEntityMCA villager) {
        if (!(villager.level() instanceof ServerLevel world) || !villager.isAlive()) {
            return;
        }

        if (villager.isRestingInInfirmary() && !world.getBlockState(villager.blockPosition()).is(BlockTags.BEDS)) {
            villager.setRestingInInfirmary(false);
        }

        if (!villager.isSleeping()) {
            return;
        }

        // Sleeping counts as safe only in an existing bed close to the villager
        boolean safe = villager.getSleepingPos().filter(pos ->
                world.getBlockState(pos).is(BlockTags.BEDS) && villager.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 2.25
        ).isPresent();

        boolean night = world.isDarkOutside();
        // An EXTREME_SLEEPER keeps sleeping in an unsafe spot only while it is dark outside. When
        // the villager is woken, the walk target is erased too.
        if (!safe && !(night && villager.getTraits().hasTrait(Traits.EXTREME_SLEEPER))) {
            villager.stopSleeping();
            villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        }
    }

}
