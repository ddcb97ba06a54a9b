/*
 * Checks that rain makes a farmer escort a player standing six blocks away. Setup keeps the value
 * returned by time(1000), starts rain, lays flat ground and places both entities. Teardown
 * releases the escort, clears the area, ends the rain, passes the saved value back to time and
 * moves the player away. One test waits for both entities to be marked as escorting and then for
 * the escort line. The other shows that a mob's hit ends the escort for both.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.*;

class RainEscortTest {
    private long time;
    private ServerPlayer player;
    private VillagerEntityMCA leader;

    @BeforeEach
    void rain() {
        time = time(1000);
        // Sets zero clear ticks and 6000 ticks of rain, raining but not thundering, so the rain
        // lasts for the whole test.
        L.setWeatherParameters(0, 6000, true, false);
        flat(at(6700, 0), 12);
        player = player("walker", at(6706, 0));
        leader = farmer(at(6700, 0));
    }

    @AfterEach
    void clean() {
        // Releases the escort before clearing, so a registered escort cannot carry over into the
        // next test.
        RainEscort.release(leader.getUUID());
        clear();
        L.setWeatherParameters(6000, 0, false, false);
        time(time);
        away(player);
    }

    @Test
    void inTheRainAPlayerIsTakenByTheHand() {
        waitFor(20, () -> RainEscort.isEscorting(leader.getUUID()) && RainEscort.isEscorting(player.getUUID()));
        waitFor(200, () -> said(player, "villager.rain_escort.relative"));
    }

    @Test
    void aHitEndsTheEscort() {
        waitFor(20, () -> RainEscort.isEscorting(leader.getUUID()));
        leader.hurtServer(L, L.damageSources().mobAttack(spawn(EntityType.ZOMBIE, at(6690, 0))), 1);
        assertFalse(RainEscort.isEscorting(leader.getUUID()) || RainEscort.isEscorting(player.getUUID()));
    }
}
