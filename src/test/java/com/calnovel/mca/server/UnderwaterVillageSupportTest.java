/*
 * Builds a village around a bell in a pool four blocks deep, with a ring of water 30 to 34 blocks
 * out. The pool is built once for the class and drained after all tests. One test checks that,
 * after 400 ticks, a resident and a player both get water breathing at full health. The player
 * also gets water movement efficiency of 1.0, which drops to 0 once they leave, and the resident
 * refuses drowning damage. The other test starts a raid at the bell and requires every raider of
 * the first wave to be in water.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.mixin.RaidCountdownAccessor;
import com.calnovel.mca.server.world.data.VillageManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.*;

class UnderwaterVillageSupportTest {
    private static final BlockPos BELL = at(6850, -120);

    /** A bell in a pool four blocks deep, and a ring of water 30 to 34 blocks out. */
    @BeforeAll
    static void flood() {
        flat(BELL, 36);
        for (BlockPos pos : BlockPos.betweenClosed(BELL.offset(-34, 0, -34), BELL.offset(34, 3, 34))) {
            // Distance is measured to the bell's column at the same height, so only the horizontal
            // offset counts. For example, 5 east and 3 north gives about 5.83, which is pool
            // water. At 31 east it is ring water, while the corner (34, 34) at about 48.1 stays
            // untouched.
            double d = Math.sqrt(pos.distSqr(new BlockPos(BELL.getX(), pos.getY(), BELL.getZ())));
            if (d <= 6 || d >= 30 && d <= 34) set(pos, Blocks.WATER);
        }
        set(BELL, Blocks.BELL);
        VillageManager.get(L).createVillage(BELL);
    }

    @AfterAll
    static void drain() {
        clear(BELL);
        // Covers the same box as the fill, four layers high, so all placed water is removed.
        for (BlockPos pos : BlockPos.betweenClosed(BELL.offset(-34, 0, -34), BELL.offset(34, 3, 34))) set(pos, Blocks.AIR);
    }

    @Test
    void everyoneBreathesAroundTheVillage() {
        var villager = farmer(BELL.offset(3, 0, 0));
        var player = player("diver", BELL.offset(-3, 0, 0));
        tick(400);
        assertEquals(20, villager.getHealth());
        assertTrue(villager.hasEffect(MobEffects.WATER_BREATHING) && player.hasEffect(MobEffects.WATER_BREATHING));
        assertEquals(1.0, player.getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY));
        assertFalse(villager.hurtServer(L, L.damageSources().drown(), 2));
        away(player);
        tick(30);
        assertEquals(0, player.getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY));
        clear();
    }

    @Test
    void raidWavesSpawnInTheWater() {
        var player = player("omen", BELL);
        var raid = L.getRaids().createOrExtendRaid(player, BELL);
        ((RaidCountdownAccessor) raid).mca$setRaidCooldownTicks(0);
        try {
            waitFor(5, raid::hasFirstWaveSpawned);
            for (Raider raider : raid.getAllRaiders()) assertTrue(raider.isInWater(), raider.blockPosition().toString());
        } finally {
            raid.stop();
            raid.getAllRaiders().forEach(Raider::discard);
            away(player);
        }
    }
}
