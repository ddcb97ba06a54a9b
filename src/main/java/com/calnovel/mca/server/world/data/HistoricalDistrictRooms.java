/*
 * Picks which live rooms to keep by matching them against historic rooms at the same site. Each
 * historic structure id is mapped to the structure ids of live rooms that share its site. A
 * historic structure with no match keeps its own id. Otherwise its matches replace it. Live rooms
 * whose id ends up selected are returned in their original order, as an unmodifiable list.
 */
package com.calnovel.mca.server.world.data;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.ToIntFunction;

public final class HistoricalDistrictRooms {
    private HistoricalDistrictRooms() {
    }

    public static <T> List<T> select(Collection<T> live, Collection<T> historic, ToIntFunction<T> structure, BiPredicate<T, T> sameSite) {
        var sites = new HashMap<Integer, Set<Integer>>();
        for (var old : historic) {
            // Historic rooms sharing a structure id share one set of matched live ids.
            var located = sites.computeIfAbsent(structure.applyAsInt(old), ignored -> new HashSet<>());
            for (var room : live) {
                if (sameSite.test(old, room)) {
                    located.add(structure.applyAsInt(room));
                }
            }
        }

        var selected = new HashSet<Integer>();
        sites.forEach((oldStructure, located) -> {
            // Example: historic s1 matches live rooms of s5, and historic s2 matches nothing, so
            // s5 and s2 are selected and live rooms of s1 are dropped.
            if (located.isEmpty()) {
                selected.add(oldStructure);
            } else {
                selected.addAll(located);
            }
        });
        // With no historic rooms, nothing is selected and the result is empty.
        return live.stream().filter(room -> selected.contains(structure.applyAsInt(room))).toList();
    }
}
