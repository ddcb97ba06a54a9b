package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.mixin.RaidCountdownAccessor;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UnderwaterVillageSupportTest {
    private static final BlockPos BELL = at(6850, -120);

    /** A bell on the floor of a pool four blocks deep, and a ring of water 30 to 34 blocks out. */
    @BeforeAll
    static void flood() {
        TestServer.flat(BELL, 36);
        for (BlockPos pos : BlockPos.betweenClosed(BELL.offset(-34, 0, -34), BELL.offset(34, 3, 34))) {
            double d = Math.sqrt(pos.distSqr(new BlockPos(BELL.getX(), pos.getY(), BELL.getZ())));
            if (d <= 6 || d >= 30 && d <= 34) set(pos, Blocks.WATER.defaultBlockState());
        }
        set(BELL, Blocks.BELL.defaultBlockState());
        assertTrue(VillageManager.get(L).createVillage(BELL).isUnderwater());
    }

    @AfterAll
    static void drain() {
        clear(BELL);
        for (BlockPos pos : BlockPos.betweenClosed(BELL.offset(-34, 0, -34), BELL.offset(34, 3, 34))) set(pos, Blocks.AIR.defaultBlockState());
    }

    @AfterEach
    void clean() {
        clear();
    }

    @Test
    void villagersAndPlayersBreatheAndSwimAroundTheVillage() {
        VillagerEntityMCA villager = person(BELL.offset(3, 0, 0), job(VillagerProfession.FARMER));
        ServerPlayer player = TestServer.join("work_diver", Vec3.atBottomCenterOf(BELL.offset(-3, 0, 0)));
        TestServer.tick(400);
        assertEquals(villager.getMaxHealth(), villager.getHealth());
        assertTrue(villager.hasEffect(MobEffects.WATER_BREATHING) && player.hasEffect(MobEffects.WATER_BREATHING));
        assertEquals(1.0, player.getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY));
        assertFalse(villager.hurtServer(L, L.damageSources().drown(), 2));
        player.teleportTo(6850.5, 64, 300);
        TestServer.tick(30);
        assertEquals(0.0, player.getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY));
    }

    @Test
    void farFromTheVillageVillagersStillDrown() {
        TestServer.flat(at(6850, 150), 2);
        VillagerEntityMCA villager = person(at(6850, 150), job(VillagerProfession.FARMER));
        assertTrue(villager.hurtServer(L, L.damageSources().drown(), 2));
    }

    @Test
    void raidWavesSpawnInTheWaterAroundTheVillage() {
        ServerPlayer player = TestServer.join("work_omen", Vec3.atBottomCenterOf(BELL));
        Raid raid = L.getRaids().createOrExtendRaid(player, BELL);
        ((RaidCountdownAccessor) raid).mca$setRaidCooldownTicks(0);
        try {
            assertTrue(until(5, raid::hasFirstWaveSpawned));
            for (Raider raider : raid.getAllRaiders()) {
                assertTrue(raider.isInWater(), raider.blockPosition().toString());
            }
        } finally {
            raid.stop();
            raid.getAllRaiders().forEach(Raider::discard);
            player.teleportTo(6850.5, 64, 300);
        }
    }
}
