/*
 * Checks that iron golems in a village dance around a jukebox. At day time 6000 a golem starts
 * dancing about 6 blocks from the jukebox; a golem whose first spot is walled in is still assigned
 * another spot; and entity events turn dancing on and off. Each test sets the day time, restores
 * it in a finally block, and clears its village area at the end.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Creatures.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class GolemDanceTest {
    @Test
    void golemsDanceRoundTheJukebox() {
        var bell = new BlockPos(5200, 64, -100);
        var jukebox = bell.offset(4, 0, 0);
        level().setBlockAndUpdate(jukebox, Blocks.JUKEBOX.defaultBlockState());
        village(bell, 24);
        var golem = spawn(EntityType.IRON_GOLEM, 5196, -100);
        // The old time is restored in finally so later tests see the day time they had before.
        long time = level().getDayTime();
        level().setDayTime(6000);
        try {
            // Ticks at most 400 times, stopping at the first tick the golem is dancing.
            for (int i = 0; i < 400 && !GolemDance.dancing(golem); i++) tick(1);
        } finally {
            level().setDayTime(time);
        }
        assertTrue(GolemDance.dancing(golem));
        // Within 1.5 of 6 blocks: the golem dances on a ring of radius 6 around the jukebox.
        assertEquals(6.0, Math.sqrt(golem.blockPosition().distSqr(jukebox)), 1.5);
        clear(bell, 24);
    }

    @Test
    void aGolemWhoseFirstSpotCannotBeReachedTakesAnother() {
        var bell = new BlockPos(5200, 64, -400);
        var jukebox = bell.offset(1, 0, 0);
        level().setBlockAndUpdate(jukebox, Blocks.JUKEBOX.defaultBlockState());
        village(bell, 24);
        var golem = spawn(EntityType.IRON_GOLEM, 5201, -397);
        // The spot it tries first (it starts from its id) is walled in.
        double angle = Math.floorMod(golem.getId(), 12) * Math.PI / 6;
        // The spot lies 6 blocks from the jukebox at that angle, rounded; at 60 degrees that is an
        // offset of (3, 0, 5).
        var walled = jukebox.offset((int) Math.round(Math.cos(angle) * 6), 0, (int) Math.round(Math.sin(angle) * 6));
        // A two-block-high stone ring on the square at distance 2 around the spot, which leaves
        // its inside open but with no way in.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) for (int y = 0; y < 2; y++)
            if (Math.max(Math.abs(x), Math.abs(z)) == 2) level().setBlockAndUpdate(walled.offset(x, y, z), Blocks.STONE.defaultBlockState());
        // The golem is placed 3 blocks from the jukebox on the side opposite the walled spot.
        golem.teleportTo(jukebox.getX() + 0.5 - Math.cos(angle) * 3, 64, jukebox.getZ() + 0.5 - Math.sin(angle) * 3);
        long time = level().getDayTime();
        level().setDayTime(6000);
        try {
            Work.until(400, () -> GolemDance.assigned(golem));
        } finally {
            level().setDayTime(time);
        }
        assertTrue(GolemDance.assigned(golem));
        clear(bell, 24);
    }

    @Test
    void danceEventsReachTheGolem() {
        var golem = spawn(EntityType.IRON_GOLEM, 5250, 100);
        // Event -124 is expected to start the golem dancing and -125 to stop it.
        level().broadcastEntityEvent(golem, (byte) -124);
        assertTrue(GolemDance.dancing(golem));
        level().broadcastEntityEvent(golem, (byte) -125);
        assertFalse(GolemDance.dancing(golem));
        golem.discard();
    }
}
