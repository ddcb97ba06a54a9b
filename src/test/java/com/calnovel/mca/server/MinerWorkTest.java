package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class MinerWorkTest {
    @Test
    void aMinerSmeltsItsOreAtTheFurnaceThenDigsWithASuppliedPickaxe() {
        long time = L.getDayTime();
        BlockPos furnace = at(6250, -150);
        for (BlockPos pos : BlockPos.betweenClosed(furnace.offset(-8, -9, -8), furnace.offset(8, -1, 8))) set(pos, Blocks.STONE.defaultBlockState());
        set(furnace, Blocks.FURNACE.defaultBlockState());
        VillagerEntityMCA miner = person(furnace.offset(1, 0, 0), ProfessionsMCA.MINER);
        miner.getInventory().addItem(new ItemStack(Items.RAW_IRON));
        miner.getInventory().addItem(new ItemStack(Items.COAL));
        try {
            L.setDayTime(2000);
            assertTrue(until(300, () -> miner.getInventory().countItem(Items.IRON_INGOT) == 1));
            assertTrue(until(400, () -> BlockPos.betweenClosedStream(furnace.offset(-8, -9, -8), furnace.offset(8, -1, 8)).anyMatch(L::isEmptyBlock)));
            assertTrue(miner.getItemInHand(miner.getDominantHand()).is(Items.IRON_PICKAXE));
        } finally {
            L.setDayTime(time);
            clear();
            for (BlockPos pos : BlockPos.betweenClosed(furnace.offset(-8, -9, -8), furnace.offset(8, 0, 8))) set(pos, Blocks.AIR.defaultBlockState());
        }
    }
}
