/*
 * Derives dance variety from a villager's UUID. style mixes the UUID bits with the current
 * 160-tick window and returns one of four styles, so the style stays fixed within a window. phase
 * gives a fixed angle in [0, 2π).
 */
package com.calnovel.mca.entity.ai;

import java.util.UUID;

/** Deterministic dance-only pose variance. */
public final class DanceMotion {
    private DanceMotion() {}

    public static int style(UUID uuid, long gameTime) {
        long value = uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits() ^ Math.floorDiv(gameTime, 160) * -7046029254386353131L;
        value ^= value >>> 33;
        value *= -49064778989728563L;
        value ^= value >>> 33;
        return (int)(value & 3);
    }

    public static float phase(UUID uuid) {
        // Uses 1024 buckets of π/512, so the largest phase is 1023π/512 ≈ 6.277 radians.
        return (uuid.hashCode() & 1023) * (float)(Math.PI / 512);
    }
}
