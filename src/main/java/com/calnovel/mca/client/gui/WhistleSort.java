/*
 * Sort orders for entries given name and age accessors. ORIGINAL compares everything equal, so a
 * stable sort keeps the input order.
 */
package com.calnovel.mca.client.gui;

import java.util.Comparator;
import java.util.function.Function;
import java.util.function.ToIntFunction;

public enum WhistleSort {
    AZ, ZA, OLDEST, YOUNGEST, ORIGINAL;

    public <T> Comparator<T> comparator(Function<T, String> name, ToIntFunction<T> age) {
        // Compares case-insensitively first and case-sensitively as a tie-break, so "alex" and
        // "Alex" still get a fixed order.
        Comparator<T> nameSort = Comparator.comparing(name, String.CASE_INSENSITIVE_ORDER).thenComparing(name);
        // only negative (child) ages are told apart; all non-negative ages compare equal
        Comparator<T> ageSort = Comparator.comparingInt(t -> Math.min(0, age.applyAsInt(t)));
        return switch (this) {
            case AZ -> nameSort;
            case ZA -> nameSort.reversed();
            // Reversed, ages 5, -20 and -100 sort as 5, -20, -100, with equal adults ordered by
            // name.
            case OLDEST -> ageSort.reversed().thenComparing(nameSort);
            case YOUNGEST -> ageSort.thenComparing(nameSort);
            case ORIGINAL -> (a, b) -> 0;
        };
    }
}
