package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;

import org.junit.jupiter.api.*;

class WaterBucketClutchTest {
    @AfterEach
    void clean() {
        clear();
        L.getGameRules().set(GameRules.MOB_GRIEFING, true);
    }

    private VillagerEntityMCA faller(int x) {
        flat(at(x, 0), 4);
        return farmer(at(x, 0).above(16));
    }

    private static boolean landed(VillagerEntityMCA person) {
        return until(60, () -> person.onGround() && person.getY() < 65);
    }

    @Test
    void aBucketBreaksTheFall() {
        var person = faller(6600);
        person.getInventory().addItem(new ItemStack(Items.WATER_BUCKET));
        assertTrue(landed(person));
        assertEquals(20, person.getHealth());
        waitFor(20, () -> L.getBlockState(at(6600, 0)).isAir() && !person.getWaterClutchState().contains("Placed"));
        assertEquals(1, person.getInventory().countItem(Items.WATER_BUCKET));
    }

    @Test
    void virtualWaterIsClearedOnDeath() {
        var person = faller(6620);
        waitFor(60, () -> person.getWaterClutchState().getBooleanOr("Placed", false));
        assertTrue(L.getBlockState(at(6620, 0)).is(Blocks.WATER));
        person.hurtServer(L, L.damageSources().generic(), 100);
        assertTrue(L.getBlockState(at(6620, 0)).isAir());
    }

    @Test
    void withoutMobGriefingAnOperatorDecides() {
        L.getGameRules().set(GameRules.MOB_GRIEFING, false);
        ServerPlayer op = player("op", at(6640, 8)), other = player("other", at(6640, -8));
        TestServer.SERVER.getPlayerList().op(op.getUUID(), 4);
        var person = faller(6640);
        assertTrue(landed(person) && person.getHealth() < 20);
        assertEquals("mca.clutch.permission", ((TranslatableContents) op.getReceivedMessages().getLast().getContents()).getKey());
        assertEquals(0, command(other, "/mca clutch yes " + person.getUUID()));
        assertEquals(1, command(op, "/mca clutch yes " + person.getUUID()));
        person.setHealth(20);
        person.teleportTo(6640.5, 80, 0.5);
        assertTrue(landed(person));
        assertEquals(20, person.getHealth());
        away(op);
        away(other);
    }

}
