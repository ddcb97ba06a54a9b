/*
 * Tests DanceMotion's pure functions: a dancer's style must be the same at ticks 320 and 479 and
 * lie in 0..3, and its phase must depend only on the UUID's value and lie in [0, 2π).
 */
package com.calnovel.mca.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class DanceMotionTest {
    @Test
    void aDancerKeepsOneOfFourStylesThroughA160TickWindowAndItsOwnPhase() {
        UUID dancer = UUID.randomUUID();
        assertEquals(DanceMotion.style(dancer, 320), DanceMotion.style(dancer, 479));
        assertTrue(DanceMotion.style(dancer, 500) >= 0 && DanceMotion.style(dancer, 500) < 4);
        // A new UUID built from the same bits is a different object with the same value, so the
        // phase must come from the value alone.
        assertEquals(DanceMotion.phase(dancer), DanceMotion.phase(new UUID(dancer.getMostSignificantBits(), dancer.getLeastSignificantBits())));
        assertTrue(DanceMotion.phase(dancer) >= 0 && DanceMotion.phase(dancer) < 2 * Math.PI);
    }
}
