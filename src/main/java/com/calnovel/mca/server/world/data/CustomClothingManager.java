package com.calnovel.mca.server.world.data;

import com.calnovel.mca.resources.data.skin.Clothing;

import java.util.LinkedHashMap;
import java.util.Map;

/** The clothing known beyond the built-in textures, such as the automatically downloaded set. */
public final class CustomClothingManager {
    private static final Store CLOTHING = new Store();

    private CustomClothingManager() {
    }

    public static Store getClothing() {
        return CLOTHING;
    }

    /** Clothing by id. */
    public static final class Store {
        private final Map<String, Clothing> entries = new LinkedHashMap<>();

        /** A snapshot of all entries. */
        public synchronized Map<String, Clothing> getEntries() {
            // The copy lets callers iterate without holding the lock. It does not keep insertion
            // order.
            return Map.copyOf(entries);
        }

        /**
         * The automatic entries (those marked onlineAutomatic) become exactly the given ones;
         * other entries stay.
         */
        public synchronized void replaceAutomaticClothing(Map<String, Clothing> automatic) {
            // Removing first drops automatic entries that are missing from the new map. putAll
            // then overwrites any entry with the same id, including a manual one.
            entries.values().removeIf(Clothing::isOnlineAutomatic);
            entries.putAll(automatic);
        }
    }
}
