/*
 * Checks that a resident piglin goes to bed at night, cannot target or strike while asleep, and
 * wakes fully healed when the day time is put back.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Creatures.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

class PiglinSleepTest {
    @Test
    void sleepAtNightWakeHealed() {
        var at = site(5520, -100, 10);
        // The bed stands six blocks east of the piglin, so reaching it needs real pathing.
        bed(at.offset(6, 0, 0));
        var piglin = spawn(EntityType.PIGLIN, 5520, -100);
        piglin.setHealth(6);
        // The day time is saved and restored in the finally block, so a failed assertion still
        // leaves the shared level's clock as it was.
        long time = level().getDayTime();
        level().setDayTime(13000);
        try {
            // Up to 200 single ticks are allowed for the walk to the bed; the loop stops as soon
            // as the piglin sleeps.
            for (int i = 0; i < 200 && !piglin.isSleeping(); i++) tick(1);
            assertEquals(at.offset(6, 0, 0), piglin.getSleepingPos().orElseThrow());
            assertFalse(PiglinSleep.freeBed(level(), at.offset(6, 0, 0)), "an occupied bed is not free");
            // A sleeper can neither take a target nor strike.
            var chicken = spawn(EntityType.CHICKEN, 5526, -98);
            piglin.setTarget(chicken);
            assertNull(piglin.getTarget());
            assertFalse(piglin.canAttack(chicken) || piglin.doHurtTarget(level(), chicken));
        } finally {
            level().setDayTime(time);
        }
        // One tick after the clock is restored, the piglin must be awake and back at maximum
        // health, from the 6 it was set to.
        tick(1);
        assertFalse(piglin.isSleeping());
        assertEquals(piglin.getMaxHealth(), piglin.getHealth());
        clear(at, 10);
    }
}
