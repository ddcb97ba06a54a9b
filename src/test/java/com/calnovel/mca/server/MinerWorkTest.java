/*
 * Checks that a miner with raw iron and coal at a furnace first smelts an iron ingot, then digs
 * into the solid stone under the furnace while holding an iron pickaxe. The day time is set to
 * 2000 for the test and restored in finally, and the stone and furnace area is cleared.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class MinerWorkTest {
    @Test
    void aMinerSmeltsThenDigs() {
        BlockPos furnace = at(6250, -150), from = furnace.offset(-8, -9, -8), to = furnace.offset(8, -1, 8);
        // The stone block runs from 9 below to 1 below the furnace, 17 by 9 by 17 blocks.
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) set(pos, Blocks.STONE);
        set(furnace, Blocks.FURNACE);
        var miner = person(furnace.offset(1, 0, 0), ProfessionsMCA.MINER);
        miner.getInventory().addItem(new ItemStack(Items.RAW_IRON));
        miner.getInventory().addItem(new ItemStack(Items.COAL));
        long time = time(2000);
        try {
            waitFor(300, () -> miner.getInventory().countItem(Items.IRON_INGOT) == 1);
            // Any air block inside the stone shows that digging has begun.
            waitFor(400, () -> BlockPos.betweenClosedStream(from, to).anyMatch(L::isEmptyBlock));
            assertTrue(miner.getItemInHand(miner.getDominantHand()).is(Items.IRON_PICKAXE));
        } finally {
            time(time);
            clear();
            // Clearing goes up to y offset 0, so the furnace goes as well.
            for (BlockPos pos : BlockPos.betweenClosed(from, furnace.offset(8, 0, 8))) set(pos, Blocks.AIR);
        }
    }
}
