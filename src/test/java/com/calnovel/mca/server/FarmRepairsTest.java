package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.InteractionCommandMessage;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class FarmRepairsTest {
    @Test
    void trampledFarmlandIsRememberedAndAFarmerAskedToRepairItTillsItAgain() {
        BlockPos plot = at(6450, 150).below();
        TestServer.flat(plot.above(), 8);
        set(plot, Blocks.FARMLAND.defaultBlockState());
        var z = spawn(EntityType.ZOMBIE, plot.above(4));
        for (int i = 0; i < 12; i++) { TestServer.tick(1); System.out.println("F " + z.position() + " g=" + z.onGround() + " f=" + z.fallDistance + " " + L.getBlockState(plot) + " " + L.getGameRules().get(net.minecraft.world.level.gamerules.GameRules.MOB_GRIEFING) + " " + z.getDeltaMovement() + " tc=" + z.tickCount + " v=" + z.getVehicle() + " same=" + (L.getEntity(z.getUUID()) == z) + " lvl=" + z.level() + " " + L.getEntity(z.getUUID())); }
        assertTrue(until(40, () -> L.getBlockState(plot).is(Blocks.DIRT)));
        assertTrue(FarmRepairs.needsRepair(L, plot));
        clear();
        var farmer = person(plot.offset(5, 1, 0), job(VillagerProfession.FARMER));
        ServerPlayer player = TestServer.join("work_farmhand", Vec3.atBottomCenterOf(plot.offset(2, 1, 2)));
        TestServer.client(player);
        Network.sendToServer(new InteractionCommandMessage(farmer.getId(), "repair", ""));
        assertTrue(until(200, () -> L.getBlockState(plot).is(Blocks.FARMLAND)));
        assertFalse(FarmRepairs.needsRepair(L, plot));
        player.teleportTo(6450.5, 64, 300);
        clear();
    }
}
