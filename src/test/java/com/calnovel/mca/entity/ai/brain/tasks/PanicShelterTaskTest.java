package com.calnovel.mca.entity.ai.brain.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.pathfinder.PathType;

import org.junit.jupiter.api.Test;

class PanicShelterTaskTest {
    @Test
    void rainSendsAnIdleVillagerIndoorsFencesPassableOnTheWayOnly() {
        BlockPos center = BrainKit.area();
        BrainKit.hut(center);
        VillagerEntityMCA person = BrainKit.person(center.offset(7, 0, 0));
        boolean raining = BrainKit.level().isRaining();
        BrainKit.level().setWeatherParameters(0, 6000, true, false);
        try {
            BrainKit.at(1000, () -> {
                assertTrue(BrainKit.tickUntil(() -> person.getPathfindingMalus(PathType.FENCE) == 0.0f, 40), "on its way");
                assertTrue(BrainKit.tickUntil(() -> PanicShelterTask.sheltered(BrainKit.level(), person, person.blockPosition()), 200));
            });
        } finally {
            BrainKit.level().setWeatherParameters(6000, 0, raining, false);
        }
        assertTrue(BrainKit.tickUntil(() -> person.getPathfindingMalus(PathType.FENCE) < 0, 200), "restored when the rain is over");
        assertEquals(PathType.FENCE.getMalus(), person.getPathfindingMalus(PathType.FENCE));
    }
}
