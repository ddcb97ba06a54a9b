/*
 * Checks that an iron golem placed at the bottom of a 3 by 3 column of water rises by its own
 * movement to more than four blocks above its start within 150 ticks.
 */
package com.calnovel.mca.entity.ai.navigation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.entity.ai.BrainKit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class GolemSwimGoalTest {
    @Test
    void aGolemWithoutATargetSwimsUpOutOfDeepWater() {
        BlockPos center = BrainKit.area();
        // The water runs from the centre's level up six blocks, so the golem starts under a column
        // seven blocks deep.
        BrainKit.fill(center.offset(-1, 0, -1), center.offset(1, 6, 1), Blocks.WATER);
        IronGolem golem = BrainKit.mob(EntityType.IRON_GOLEM, center, false);
        assertTrue(BrainKit.tickUntil(() -> golem.getY() > center.getY() + 4, 150));
    }
}
