/*
 * Answers whether a mod namespace is loaded, keeping the first answer for each namespace in a
 * static map shared by every instance; subclasses override the uncached check, which returns false
 * here.
 */
package com.calnovel.mca;

import java.util.HashMap;
import java.util.Map;

public class PlatformHelper {
    private static final Map<String, Boolean> MOD_CACHE = new HashMap<>();
    public final boolean isModLoaded(String namespace) {
        return MOD_CACHE.computeIfAbsent(namespace, this::isModLoadedUncached);
    }

    protected boolean isModLoadedUncached(String namespace) {
        return false;
    }
    public boolean isDevelopmentEnvironment() {
        return false;
    }
}
