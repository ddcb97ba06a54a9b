package com.calnovel.mca.server;

import java.util.Set;
import java.util.UUID;

public final class WarAllegiance {

    private WarAllegiance() {
    }

    /**
     * Returns 1 or 2 for a side, or 0 for neither. Being listed on both sides counts as no
     * explicit membership.
     */
    public static int side(UUID villager, Set<UUID> first, Set<UUID> second, int home, int firstVillage, int secondVillage) {
        // Explicit membership in exactly one side wins; otherwise fall back to the home village
        boolean direct1 = first.contains(villager);
        boolean direct2 = second.contains(villager);
        if (direct1 != direct2) {
            return direct1 ? 1 : 2;
        }
        // If both village ids equal home, the first side wins.
        if (home == firstVillage) {
            return 1;
        }
        return home == secondVillage ? 2 : 0;
    }

}
