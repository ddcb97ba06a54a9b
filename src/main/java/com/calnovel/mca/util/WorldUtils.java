package com.calnovel.mca.util;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class WorldUtils {
    private WorldUtils() {
    }

    /**
     * The level's saved data under the id: read back with the loader when saved before, else made
     * new by the factory.
     */
    public static <T extends SavedData> T loadData(ServerLevel level, BiFunction<CompoundTag, HolderLookup.Provider, T> loader, Function<ServerLevel, T> factory, String id) {
        // The storage keeps one instance per id for the level; the loader or factory runs only on
        // the first request.
        return level.getDataStorage().computeIfAbsent(new SavedDataType<>(id, () -> factory.apply(level), loader));
    }
}
