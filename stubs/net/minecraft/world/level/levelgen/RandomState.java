/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/** The seeded randomness of world generation. */
public final class RandomState {
    private final long seed;

    private RandomState(long seed) {
        this.seed = seed;
    }

    public static RandomState create(long seed) {
        return new RandomState(seed);
    }

    public long seed() {
        return seed;
    }

    public RandomSource random(long salt) {
        return RandomSource.create(seed ^ salt);
    }
}
