package com.calnovel.mca.util;

import net.minecraft.nbt.CompoundTag;

public final class NbtHelper {
    private NbtHelper() {
    }

    /** The compound under the key, added empty if missing, so changes to it stay in the parent. */
    public static CompoundTag getOrCreateCompound(CompoundTag tag, String key) {
        // The new compound is put into the parent, so later writes to it are saved.
        return tag.getCompound(key).orElseGet(() -> {
            CompoundTag created = new CompoundTag();
            tag.put(key, created);
            return created;
        });
    }

    /** The compound under the key, or the tag itself when it holds none (data saved before the key existed). */
    public static CompoundTag getCompoundOrSelf(CompoundTag tag, String key) {
        // With the fallback, writes go straight into the parent tag.
        return tag.getCompound(key).orElse(tag);
    }
}
