/*
 * Cuts one page out of a list of matching entries and, on the first page, pins a worn entry to the
 * front.
 */
package com.calnovel.mca.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.ToIntFunction;

public final class LibraryPages {
    private LibraryPages() {
    }

    public static <T> List<T> page(List<T> matching, int page, int size, boolean alreadyPaged, Optional<T> worn, ToIntFunction<T> id) {
        if (size <= 0) return List.of();
        // When alreadyPaged, the list is already the page itself. Otherwise the product is
        // computed as a long so it cannot overflow; page 2 of size 10 covers indices 20 to 29,
        // clamped to the list length.
        long start = alreadyPaged ? 0 : Math.max(0L, page) * size;
        int from = (int) Math.min(matching.size(), start);
        List<T> result = new ArrayList<>(matching.subList(from, Math.min(matching.size(), from + size)));
        // The worn entry is pinned to the front of the first page (a negative page is page 0)
        if (page <= 0) worn.ifPresent(selected -> {
            // Entries are matched by id, so the worn entry is never shown twice. If pinning pushes
            // the page past size, the last entry is dropped.
            result.removeIf(content -> id.applyAsInt(content) == id.applyAsInt(selected));
            result.addFirst(selected);
            if (result.size() > size) result.removeLast();
        });
        return List.copyOf(result);
    }
}
