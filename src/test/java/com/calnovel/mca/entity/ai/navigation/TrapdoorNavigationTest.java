/*
 * Places an oak trapdoor four blocks east on a villager's walking path. It then checks that the
 * trapdoor opens within 30 ticks, and that within 100 more ticks the villager is over two blocks
 * past it and it is shut again.
 */
package com.calnovel.mca.entity.ai.navigation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TrapDoorBlock;

import org.junit.jupiter.api.Test;

class TrapdoorNavigationTest {
    @Test
    void aWoodenTrapdoorOnThePathIsOpenedAndClosedOnceBehind() {
        BlockPos center = BrainKit.area();
        BlockPos trapdoor = center.offset(4, 0, 0);
        BrainKit.level().setBlockAndUpdate(trapdoor, Blocks.OAK_TRAPDOOR.defaultBlockState());
        VillagerEntityMCA person = BrainKit.person(center);
        person.moveTowards(center.offset(9, 0, 0));
        assertTrue(BrainKit.tickUntil(() -> BrainKit.level().getBlockState(trapdoor).getValue(TrapDoorBlock.OPEN), 30));
        // Both conditions must hold in the same tick, so a trapdoor left open once the villager
        // has passed fails this check.
        assertTrue(BrainKit.tickUntil(() -> person.getX() > trapdoor.getX() + 2 && !BrainKit.level().getBlockState(trapdoor).getValue(TrapDoorBlock.OPEN), 100));
    }
}
