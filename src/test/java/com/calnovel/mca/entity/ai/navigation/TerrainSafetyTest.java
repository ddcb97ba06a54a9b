/*
 * Checks the gap-landing search and a walking villager's jump. With the ground one block down
 * removed at x offsets 2 and 3, the landing east of the start is found at offset 5, and the
 * villager gets across without dropping. Removing offset 4 as well leaves no landing.
 */
package com.calnovel.mca.entity.ai.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class TerrainSafetyTest {
    @Test
    void aWalkingVillagerLeapsATwoBlockGapButNoLandingCrossesThree() {
        BlockPos start = BrainKit.area();
        BrainKit.fill(start.offset(2, -1, -3), start.offset(3, -1, 3), Blocks.AIR);
        assertEquals(start.offset(5, 0, 0), TerrainSafety.gapLanding(BrainKit.level(), start, Direction.EAST));
        VillagerEntityMCA person = BrainKit.person(start.offset(-3, 0, 0));
        person.moveTowards(start.offset(9, 0, 0));
        assertTrue(BrainKit.tickUntil(() -> person.getX() > start.getX() + 7, 150));
        // A height equal to the start's, within 1e-6, shows the villager came down on the far side
        // and not in the hole.
        assertEquals(start.getY(), person.getY(), 1e-6, "it did not fall in");

        BrainKit.fill(start.offset(4, -1, -3), start.offset(4, -1, 3), Blocks.AIR);
        assertNull(TerrainSafety.gapLanding(BrainKit.level(), start, Direction.EAST));
    }
}
