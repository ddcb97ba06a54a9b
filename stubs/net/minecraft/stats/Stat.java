/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.stats;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

/** One statistic (a type and a value such as an item); keeps each player's count. */
public final class Stat<T> {
    private final StatType<T> type;
    private final T value;
    /**
     * Counts sit on the stat here; the game keeps them per player.
     */
    private final Map<Player, Integer> counts = new WeakHashMap<>();

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public StatType<T> getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    public synchronized void award(Player player, int amount) {
        counts.merge(player, amount, Integer::sum);
    }

    public synchronized int getCount(Player player) {
        return counts.getOrDefault(player, 0);
    }
}
