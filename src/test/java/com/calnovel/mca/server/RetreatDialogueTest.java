package com.calnovel.mca.server;

import static com.calnovel.mca.server.WarSetup.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A guard chasing the player who hit it taunts them when they run off (x 3900, z 260). */
class RetreatDialogueTest {
    @AfterEach
    void clear() {
        WarSetup.clear();
    }

    @Test
    void aGuardTauntsTheDislikedPlayerWhoHitItAndRunsOff() {
        BlockPos at = at(3900, 260);
        VillagerEntityMCA guard = person(at, ProfessionsMCA.GUARD, village(at.offset(0, 0, -4)));
        ServerPlayer player = player("war_runner", at.offset(0, 0, 3));
        // At -20 hearts the guard dislikes the player, which the taunt requires.
        guard.getVillagerBrain().getMemoriesForPlayer(player).setHearts(-20);
        guard.hurtServer(L, L.damageSources().playerAttack(player), 1f);
        // The guard's tick (once a second) notes how close the player is, then the player runs 15 blocks off.
        TestServer.tick(20);
        // At count 19 the next tick reaches 20, the guard's once-a-second check, just after the
        // player has run.
        until(() -> guard.tickCount % 20 == 19, 20);
        player.teleportTo(guard.getX(), 64, guard.getZ() + 15);
        TestServer.tick(1);
        // told, not said: the taunt is sent to the player.
        assertTrue(told(player, "villager.ranaway"));
    }
}
