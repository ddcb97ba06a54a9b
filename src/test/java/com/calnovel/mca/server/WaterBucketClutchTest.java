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
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WaterBucketClutchTest {
    private static final BlockPos HOME = at(6600, 0);

    @AfterEach
    void clean() {
        clear();
        L.getGameRules().set(GameRules.MOB_GRIEFING, true);
    }

    private VillagerEntityMCA faller(int x, int height) {
        TestServer.flat(at(x, 0), 4);
        return person(at(x, 0).above(height), job(VillagerProfession.FARMER));
    }

    private int command(ServerPlayer player, String command) {
        return TestServer.SERVER.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    @Test
    void aFallIsBrokenByABucketOfWaterThatIsScoopedBack() {
        VillagerEntityMCA person = faller(6600, 16);
        person.getInventory().addItem(new ItemStack(Items.WATER_BUCKET));
        assertTrue(until(60, () -> person.onGround() && person.getY() < 65));
        assertEquals(person.getMaxHealth(), person.getHealth());
        assertTrue(until(20, () -> L.getBlockState(at(6600, 0)).isAir() && !person.getWaterClutchState().contains("Placed")));
        assertEquals(1, person.getInventory().countItem(Items.WATER_BUCKET));
    }

    @Test
    void withoutABucketTheWaterIsVirtualAndIsClearedOnDeath() {
        VillagerEntityMCA person = faller(6620, 16);
        assertTrue(until(60, () -> person.getWaterClutchState().getBooleanOr("Placed", false)));
        assertTrue(L.getBlockState(at(6620, 0)).is(Blocks.WATER));
        person.hurtServer(L, L.damageSources().generic(), 100);
        assertTrue(L.getBlockState(at(6620, 0)).isAir());
    }

    @Test
    void withoutMobGriefingTheNearestOperatorDecides() {
        L.getGameRules().set(GameRules.MOB_GRIEFING, false);
        ServerPlayer op = TestServer.join("work_op", Vec3.atBottomCenterOf(at(6640, 8)));
        ServerPlayer other = TestServer.join("work_other", Vec3.atBottomCenterOf(at(6640, -8)));
        TestServer.SERVER.getPlayerList().op(op.getUUID(), 4);
        VillagerEntityMCA person = faller(6640, 16);
        assertTrue(until(60, () -> person.onGround() && person.getY() < 65));
        assertTrue(person.getHealth() < person.getMaxHealth());
        assertEquals("mca.clutch.permission", ((TranslatableContents) op.getReceivedMessages().getLast().getContents()).getKey());
        assertEquals(0, command(other, "/mca clutch yes " + person.getUUID()));
        assertEquals(1, command(op, "/mca clutch yes " + person.getUUID()));
        person.setHealth(20);
        person.teleportTo(6640.5, 80, 0.5);
        assertTrue(until(60, () -> person.onGround() && person.getY() < 65));
        assertEquals(20, person.getHealth());
        op.teleportTo(6640.5, 64, 300);
        other.teleportTo(6640.5, 64, 300);
    }

}
