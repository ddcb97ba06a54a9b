package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Miners: MinerWork through the mining task, and MinerBlasting's rules. */
class MinersTest {
    @Test
    void aMinerSmeltsThenDigs() {
        long time = L.getDayTime();
        BlockPos furnace = at(6250, -150), from = furnace.offset(-8, -9, -8), to = furnace.offset(8, -1, 8);
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) set(pos, Blocks.STONE);
        set(furnace, Blocks.FURNACE);
        var miner = person(furnace.offset(1, 0, 0), ProfessionsMCA.MINER);
        miner.getInventory().addItem(new ItemStack(Items.RAW_IRON));
        miner.getInventory().addItem(new ItemStack(Items.COAL));
        try {
            L.setDayTime(2000);
            waitFor(300, () -> miner.getInventory().countItem(Items.IRON_INGOT) == 1);
            waitFor(400, () -> BlockPos.betweenClosedStream(from, to).anyMatch(L::isEmptyBlock));
            assertTrue(miner.getItemInHand(miner.getDominantHand()).is(Items.IRON_PICKAXE));
        } finally {
            L.setDayTime(time);
            clear();
            for (BlockPos pos : BlockPos.betweenClosed(from, furnace.offset(8, 0, 8))) set(pos, Blocks.AIR);
        }
    }

    @Test
    void aBlastIsSafeAndWarned() {
        BlockPos site = at(6350, -150), retreat = site.offset(20, 0, 0), target = site.offset(0, 0, 1);
        flat(site.offset(10, 0, 0), 14);
        set(target, Blocks.STONE);
        ServerPlayer player = player("quarry", site.offset(-30, 0, 0));
        var miner = person(retreat, ProfessionsMCA.MINER);
        miner.getInventory().addItem(new ItemStack(Items.TNT, 2));
        try {
            L.getGameRules().set(GameRules.MOB_GRIEFING, false);
            assertNull(MinerBlasting.prepare(L, miner, target, site, retreat));
            L.getGameRules().set(GameRules.MOB_GRIEFING, true);
            set(site.offset(3, 0, 3), Blocks.WATER);
            assertNull(MinerBlasting.prepare(L, miner, target, site, retreat));
            set(site.offset(3, 0, 3), Blocks.AIR);
            assertTrue(MinerBlasting.ignite(L, miner, MinerBlasting.prepare(L, miner, target, site, retreat)));
            PrimedTnt tnt = L.getEntitiesOfClass(PrimedTnt.class, new AABB(site).inflate(1)).getFirst();
            assertEquals(80, tnt.getFuse());
            tnt.discard();
            assertEquals(1, miner.getInventory().countItem(Items.TNT));
            assertTrue(said(player, "chore.mining.fire_in_the_hole"));
        } finally {
            L.getGameRules().set(GameRules.MOB_GRIEFING, true);
            away(player);
            clear();
        }
    }
}
