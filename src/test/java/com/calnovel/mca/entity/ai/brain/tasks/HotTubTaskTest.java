/*
 * Builds a two by two water pool walled in stone and puts four villagers five blocks off on each
 * side at day time 0. It waits up to 2000 ticks for one of them to be in the water on the hot tub
 * route, then up to 600 more for that soak to end.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class HotTubTaskTest {
    @Test
    void idleVillagersNowAndThenSoakInASmallWalledPoolNearby() {
        BlockPos tub = BrainKit.area();
        // The whole four by four square is filled with stone first and its inner two by two then
        // replaced with water, leaving a one-block wall around the pool.
        BrainKit.fill(tub.offset(-1, 0, -1), tub.offset(2, 0, 2), Blocks.STONE);
        BrainKit.fill(tub, tub.offset(1, 0, 1), Blocks.WATER);
        BrainKit.at(0, () -> {
            // Each looks for a tub one time in six, every 200 ticks while idle (day time 0 to 2000): four of them soon find it.
            List<VillagerEntityMCA> people = Stream.of(tub.offset(5, 0, 0), tub.offset(-5, 0, 0), tub.offset(0, 0, 5), tub.offset(0, 0, -5))
                    .map(BrainKit::person).toList();
            assertTrue(BrainKit.tickUntil(() -> people.stream().anyMatch(p -> p.isInWater() && HotTubTask.isUsingHotTubRoute(p)), 2000));
            // The first villager still on the route is taken as the soaker; by then at least one
            // was seen both in water and on it.
            VillagerEntityMCA soaking = people.stream().filter(HotTubTask::isUsingHotTubRoute).findFirst().orElseThrow();
            assertTrue(BrainKit.tickUntil(() -> !HotTubTask.isUsingHotTubRoute(soaking), 600), "the soak ends");
        });
    }
}
