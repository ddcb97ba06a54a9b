package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class MinerBlastingTest {
    @Test
    void aBlastNeedsGriefingAndADryAreaAndLightsAFuseWithAWarning() {
        BlockPos site = at(6350, -150), retreat = site.offset(20, 0, 0), target = site.offset(0, 0, 1);
        TestServer.flat(site.offset(10, 0, 0), 14);
        set(target, Blocks.STONE.defaultBlockState());
        ServerPlayer player = TestServer.join("work_quarry", Vec3.atBottomCenterOf(site.offset(-30, 0, 0)));
        VillagerEntityMCA miner = person(retreat, ProfessionsMCA.MINER);
        miner.getInventory().addItem(new ItemStack(Items.TNT, 2));
        try {
            L.getGameRules().set(GameRules.MOB_GRIEFING, false);
            assertNull(MinerBlasting.prepare(L, miner, target, site, retreat));
            L.getGameRules().set(GameRules.MOB_GRIEFING, true);
            set(site.offset(3, 0, 3), Blocks.WATER.defaultBlockState());
            assertNull(MinerBlasting.prepare(L, miner, target, site, retreat));
            set(site.offset(3, 0, 3), Blocks.AIR.defaultBlockState());
            MinerBlasting.Plan plan = MinerBlasting.prepare(L, miner, target, site, retreat);
            assertTrue(MinerBlasting.ignite(L, miner, plan));
            PrimedTnt tnt = L.getEntitiesOfClass(PrimedTnt.class, new AABB(site).inflate(1)).getFirst();
            assertEquals(80, tnt.getFuse());
            tnt.discard();
            assertEquals(1, miner.getInventory().countItem(Items.TNT));
            assertTrue(said(player, "chore.mining.fire_in_the_hole"));
        } finally {
            L.getGameRules().set(GameRules.MOB_GRIEFING, true);
            player.teleportTo(6350.5, 64, 300);
            clear();
        }
    }
}
