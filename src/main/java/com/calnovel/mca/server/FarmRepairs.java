/*
 * Per-level saved set of farm positions marked as trampled, stored as packed BlockPos longs under
 * "plots" in the "mca_farm_repairs" data. trampled adds a position and repaired removes it, and
 * each marks the data dirty only when the set actually changed. needsRepair and nearby only read
 * the set.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.util.WorldUtils;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class FarmRepairs extends SavedData {
    private final Set<Long> plots = new HashSet<>();

    /**
     * A level with no saved data starts with an empty set; the level argument is not used.
     */
    private FarmRepairs(ServerLevel world) {
    }

    private FarmRepairs(CompoundTag data) {
        // A missing "plots" array loads as no positions.
        for (long p : data.getLongArray("plots").orElse(new long[0])) {
            plots.add(p);
        }
    }

    private static FarmRepairs get(ServerLevel world) {
        return WorldUtils.loadData(world, (tag, provider) -> new FarmRepairs(tag), FarmRepairs::new, "mca_farm_repairs");
    }

    public static void trampled(ServerLevel world, BlockPos pos) {
        FarmRepairs data = get(world);
        if (data.plots.add(pos.asLong())) {
            data.setDirty();
        }
    }

    public static boolean needsRepair(ServerLevel world, BlockPos pos) {
        return get(world).plots.contains(pos.asLong());
    }

    public static void repaired(ServerLevel world, BlockPos pos) {
        FarmRepairs data = get(world);
        if (data.plots.remove(pos.asLong())) {
            data.setDirty();
        }
    }

    /**
     * Returns positions within 8 blocks (squared distance 64) that are in loaded chunks, nearest
     * first, and at most 32 of them.
     */
    public static List<BlockPos> nearby(ServerLevel world, BlockPos center) {
        return get(world).plots.stream().map(BlockPos::of)
                .filter(pos -> pos.distSqr(center) <= 64 && world.hasChunkAt(pos))
                .sorted(Comparator.comparingDouble(center::distSqr)).limit(32).toList();
    }

    public CompoundTag save(CompoundTag data, HolderLookup.Provider provider) {
        // The order follows the HashSet, so the saved array has no defined order.
        data.putLongArray("plots", plots.stream().mapToLong(Long::longValue).toArray());
        return data;
    }
}
