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
        long time = level().getDayTime();
        // The clock is set to 6000 while waiting for the dance and restored in finally.
        level().setDayTime(6000);
        try {
            for (int i = 0; i < 400 && !GolemDance.dancing(golem); i++) tick(1);
        } finally {
            level().setDayTime(time);
        }
        assertTrue(GolemDance.dancing(golem));
        // The golem dances about 6 blocks from the jukebox, within 1.5.
        assertEquals(6.0, Math.sqrt(golem.blockPosition().distSqr(jukebox)), 1.5);
        clear(bell, 24);
    }

    @Test
    void danceEventsReachTheGolem() {
        var golem = spawn(EntityType.IRON_GOLEM, 5250, 100);
        // Broadcast to a golem with no jukebox near: this event alone starts the dance, and the
        // next one stops it.
        level().broadcastEntityEvent(golem, (byte) -124);
        assertTrue(GolemDance.dancing(golem));
        level().broadcastEntityEvent(golem, (byte) -125);
        assertFalse(GolemDance.dancing(golem));
        golem.discard();
    }
}
