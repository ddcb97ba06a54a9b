package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RainEscortTest {
    private long time;
    private ServerPlayer player;

    @BeforeEach
    void rain() {
        time = L.getDayTime();
        L.setDayTime(1000);
        L.setWeatherParameters(0, 6000, true, false);
        TestServer.flat(at(6700, 0), 12);
        player = TestServer.join("work_walker", Vec3.atBottomCenterOf(at(6706, 0)));
    }

    @AfterEach
    void clean() {
        clear();
        L.setWeatherParameters(6000, 0, false, false);
        L.setDayTime(time);
        player.teleportTo(6706.5, 64, 300);
    }

    @Test
    void inTheRainAVillagerTakesAPlayerOutsideByTheHand() {
        VillagerEntityMCA leader = person(at(6700, 0), job(VillagerProfession.FARMER));
        assertTrue(until(20, () -> RainEscort.isEscorting(leader.getUUID()) && RainEscort.isEscorting(player.getUUID())));
        assertTrue(until(200, () -> said(player, "villager.rain_escort.relative")));
    }

    @Test
    void aHitOnTheLeaderEndsTheEscort() {
        VillagerEntityMCA leader = person(at(6700, 0), job(VillagerProfession.FARMER));
        assertTrue(until(20, () -> RainEscort.isEscorting(leader.getUUID())));
        leader.hurtServer(L, L.damageSources().mobAttack(spawn(EntityType.ZOMBIE, at(6690, 0))), 1);
        assertFalse(RainEscort.isEscorting(leader.getUUID()) || RainEscort.isEscorting(player.getUUID()));
    }
}
