/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.util.random;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;

/** Entries with integer weights; picking is weighted by them. */
public final class WeightedList<E> {
    /**
     * Negative weights are accepted here; the game's Weighted rejects them with an exception.
     */
    public record Weighted<E>(E value, int weight) {
    }

    private final List<Weighted<E>> entries;

    private WeightedList(List<Weighted<E>> entries) {
        this.entries = List.copyOf(entries);
    }

    @SafeVarargs
    public static <E> WeightedList<E> of(E... values) {
        List<Weighted<E>> list = new ArrayList<>();
        for (E value : values) {
            list.add(new Weighted<>(value, 1));
        }
        return new WeightedList<>(list);
    }

    public static <E> WeightedList<E> of(List<Weighted<E>> entries) {
        return new WeightedList<>(entries);
    }

    public List<Weighted<E>> unwrap() {
        return entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public Optional<E> getRandom(RandomSource random) {
        int total = entries.stream().mapToInt(Weighted::weight).sum();
        if (total <= 0) {
            return Optional.empty();
        }
        int pick = random.nextInt(total);
        for (Weighted<E> entry : entries) {
            pick -= entry.weight();
            if (pick < 0) {
                return Optional.of(entry.value());
            }
        }
        return Optional.empty();
    }
}
