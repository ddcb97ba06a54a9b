/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;

/** A kind of statistic, with one Stat per value. */
public final class StatType<T> {
    private final Map<T, Stat<T>> stats = new IdentityHashMap<>();

    public synchronized Stat<T> get(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
    }
}
