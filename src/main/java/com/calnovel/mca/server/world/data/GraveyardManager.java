package com.calnovel.mca.server.world.data;

import com.calnovel.mca.util.WorldUtils;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The tombstones of one level by position, each EMPTY or FILLED. Tombstones report themselves
 * when placed or when their content changes, and are dropped when broken.
 */
public class GraveyardManager extends SavedData {
    private final Map<BlockPos, TombstoneState> tombstones = new LinkedHashMap<>();

    GraveyardManager(ServerLevel world) {
        // Starts with no known tombstones.
    }

    GraveyardManager(CompoundTag tag) {
        for (TombstoneState state : TombstoneState.values()) {
            // States are read in declaration order, so a position listed under both ends up
            // FILLED.
            for (Tag entry : tag.getListOrEmpty(state.name())) {
                // List entries that are not longs are skipped.
                entry.asLong().ifPresent(packed -> tombstones.put(BlockPos.of(packed), state));
            }
        }
    }

    public static GraveyardManager get(ServerLevel level) {
        // This data is kept per level, unlike the family tree, which lives with the overworld.
        return WorldUtils.loadData(level, (tag, provider) -> new GraveyardManager(tag), GraveyardManager::new, "mca_graveyard");
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        for (TombstoneState state : TombstoneState.values()) {
            ListTag list = new ListTag();
            // Each state makes one full pass over all tombstones.
            tombstones.forEach((pos, s) -> {
                if (s == state) {
                    list.add(LongTag.valueOf(pos.asLong()));
                }
            });
            tag.put(state.name(), list);
        }
        return tag;
    }

    /** Records the tombstone at the position with its state; an unchanged report changes nothing. */
    public void reportTombstone(BlockPos pos, TombstoneState state) {
        // immutable() keeps a mutable position that the caller reuses from changing the key later.
        // A new position returns null from put, so it also marks the data dirty.
        if (tombstones.put(pos.immutable(), state) != state) {
            setDirty();
        }
    }

    public void removeTombstone(BlockPos pos) {
        if (tombstones.remove(pos) != null) {
            setDirty();
        }
    }

    /** A copy, so callers may change tombstones while going through it. */
    public Iterable<BlockPos> findAll(TombstoneState state) {
        return tombstones.entrySet().stream().filter(e -> e.getValue() == state).map(Map.Entry::getKey).toList();
    }

    /** The closest tombstone in that state within the radius (a sphere), if any. */
    public Optional<BlockPos> findNearest(BlockPos center, TombstoneState state, int radius) {
        List<BlockPos> found = tombstones.entrySet().stream()
                .filter(e -> e.getValue() == state && e.getKey().distSqr(center) <= (double) radius * radius)
                .map(Map.Entry::getKey).toList();
        return found.stream().min(Comparator.comparingDouble(pos -> pos.distSqr(center)));
    }

    public enum TombstoneState {
        EMPTY,
        FILLED
    }
}
