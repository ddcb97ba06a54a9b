package com.calnovel.mca.compat;

import com.calnovel.mca.PlatformHelper;

import java.lang.reflect.Field;
import java.util.Map;

import loader.Loader;

/** Installs or removes another mod's stand-in for one test; the loader's cached answer is dropped. */
public final class Mods {
    private Mods() {
    }

    /**
     * Only this id's MOD_CACHE entry is dropped, so the next check asks the loader again; cached
     * answers for other ids stay.
     */
    @SuppressWarnings("unchecked")
    public static void installed(String id, boolean on) {
        if (on) {
            Loader.INSTALLED_MODS.add(id);
            Loader.startMod(id);
        } else {
            Loader.INSTALLED_MODS.remove(id);
        }
        ((Map<String, Boolean>) get(PlatformHelper.class, "MOD_CACHE")).remove(id);
    }

    /**
     * Reads a static field, private or not; a missing field fails the test as an AssertionError
     * instead of a checked exception.
     */
    static Object get(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a compat class's cached static, so its one-time detection runs again. */
    public static void set(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
