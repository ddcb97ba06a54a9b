package com.calnovel.mca.entity.ai.brain.tasks.chore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class MiningTaskTest {
    private static long open(BlockPos center) {
        return BlockPos.betweenClosedStream(center.offset(-5, -9, -5), center.offset(5, -1, 5)).filter(pos -> BrainKit.level().isEmptyBlock(pos)).count();
    }

    @Test
    void aMinerAtWorkDigsAStaircaseFromBesideItsFurnace() {
        BlockPos center = BrainKit.area();
        BrainKit.fill(center.offset(-5, -9, -5), center.offset(5, -2, 5), Blocks.STONE);
        BrainKit.level().setBlockAndUpdate(center, Blocks.FURNACE.defaultBlockState());
        long before = open(center);
        BrainKit.at(3000, () -> {
            VillagerEntityMCA miner = BrainKit.person(center.offset(0, 0, 3), ProfessionsMCA.MINER);
            miner.getInventory().addItem(new ItemStack(Items.IRON_PICKAXE));
            assertTrue(BrainKit.tickUntil(() -> open(center) >= before + 3, 400));
        });
    }
}
