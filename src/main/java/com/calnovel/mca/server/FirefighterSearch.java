/*
 * Finds the nearest fire or hydrant within 16 blocks horizontally and 6 vertically of a villager.
 * A per-world Index maps chunk keys to known fire positions; changed feeds it when block states
 * change, and scan adds each fire it finds. The fire method checks this index first, drops entries
 * that are unloaded or no longer fire, and falls back to scan when nothing is in range. scan walks
 * a nearest-first list of offsets, resuming from a cursor kept in the villager's state, with at
 * most 64 cells per call and 1024 cells per world per tick shared by all villagers.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.compat.FireExtinguisherCompat;
import com.calnovel.mca.entity.VillagerEntityMCA;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class FirefighterSearch {
    private static final int HORIZONTAL_RANGE = 16;
    private static final int VERTICAL_RANGE = 6;
    private static final int CELL_BUDGET = 64;
    /**
     * 64 × 16 = 1024 cells per world per tick, which is at most 16 full-size scans.
     */
    private static final int SCAN_BUDGET = CELL_BUDGET * 16;
    /**
     * Weak keys let a world's index be collected once nothing else refers to that ServerLevel.
     */
    private static final Map<ServerLevel, Index> WORLDS = new WeakHashMap<>();
    private static final List<BlockPos> OFFSETS = new ArrayList<>();

    // Search offsets, nearest first
    static {
        // 33 × 13 × 33 = 14157 offsets cover the whole search box.
        for (int x = -HORIZONTAL_RANGE; x <= HORIZONTAL_RANGE; x++)
            for (int y = -VERTICAL_RANGE; y <= VERTICAL_RANGE; y++)
                for (int z = -HORIZONTAL_RANGE; z <= HORIZONTAL_RANGE; z++)
                    OFFSETS.add(new BlockPos(x, y, z));
        // Sorted by squared distance; List.sort is stable, so ties keep the loop's x, y, z order.
        OFFSETS.sort(Comparator.comparingInt(pos -> pos.getX() * pos.getX() + pos.getY() * pos.getY() + pos.getZ() * pos.getZ()));
    }

    private FirefighterSearch() {
    }

    // Known fire positions per chunk, plus the per-tick scan budget shared by all villagers
    private static class Index {
        final Map<Long, Set<BlockPos>> chunks = new HashMap<>();
        /**
         * Long.MIN_VALUE differs from any game time, so the first scan call resets the budget.
         */
        long tick = Long.MIN_VALUE;
        int remaining;
    }

    public static boolean fire(BlockState state) {
        return state.getBlock() instanceof BaseFireBlock || state.is(BlockTags.FIRE);
    }

    private static long chunk(int x, int z) {
        // Puts chunk x in the low 32 bits and z in the high 32. The mask stops a negative x from
        // sign-extending into z's bits, so chunk (-1, 2) gives 0xFFFFFFFF in the low half and 2 in
        // the high half.
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }

    private static long chunk(BlockPos pos) {
        // Shifting right by 4 floors the division by 16, so block -1 lands in chunk -1, not 0.
        return chunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public static void changed(ServerLevel world, BlockPos pos, BlockState state) {
        var index = WORLDS.get(world);
        if (fire(state)) {
            if (index == null) {
                index = new Index();
                WORLDS.put(world, index);
            }
            // immutable() guards against a mutable position that the caller later changes.
            index.chunks.computeIfAbsent(chunk(pos), key -> new HashSet<>()).add(pos.immutable());
            return;
        }
        if (index == null)
            return;
        // For a non-fire state the position is removed, and an emptied chunk set is dropped so
        // lookups get null.
        var positions = index.chunks.get(chunk(pos));
        if (positions != null) {
            positions.remove(pos);
            if (positions.isEmpty())
                index.chunks.remove(chunk(pos));
        }
    }

    public static BlockPos fire(VillagerEntityMCA person, ServerLevel world) {
        var index = WORLDS.computeIfAbsent(world, key -> new Index());
        var origin = person.blockPosition();
        BlockPos nearest = null;
        double distance = Double.MAX_VALUE;
        int inspected = 0;
        // Covers every chunk that overlaps the box; for origin x 20 that is chunks 4>>4 = 0
        // through 36>>4 = 2.
        outer: for (int x = (origin.getX() - HORIZONTAL_RANGE) >> 4; x <= (origin.getX() + HORIZONTAL_RANGE) >> 4; x++)
            for (int z = (origin.getZ() - HORIZONTAL_RANGE) >> 4; z <= (origin.getZ() + HORIZONTAL_RANGE) >> 4; z++) {
                var positions = index.chunks.get(chunk(x, z));
                if (positions == null)
                    continue;
                var it = positions.iterator();
                while (it.hasNext()) {
                    // Pruned entries count toward the limit too, and once 64 entries have been
                    // looked at the whole search stops.
                    if (inspected++ >= CELL_BUDGET)
                        break outer;
                    var pos = it.next();
                    if (!world.hasChunkAt(pos)) {
                        it.remove();
                        continue;
                    }
                    if (!fire(world.getBlockState(pos))) {
                        it.remove();
                        continue;
                    }
                    // Chunks reach past the box edges, so each entry is checked against the box
                    // itself.
                    if (Math.abs(pos.getX() - origin.getX()) > HORIZONTAL_RANGE || Math.abs(pos.getY() - origin.getY()) > VERTICAL_RANGE
                        || Math.abs(pos.getZ() - origin.getZ()) > HORIZONTAL_RANGE)
                        continue;
                    double d = pos.distSqr(origin);
                    if (d < distance) {
                        distance = d;
                        nearest = pos;
                    }
                }
            }
        return nearest != null ? nearest : scan(person, world, false);
    }

    public static BlockPos scan(VillagerEntityMCA person, ServerLevel world, boolean hydrant) {
        var index = WORLDS.computeIfAbsent(world, key -> new Index());
        long now = world.getGameTime();
        if (index.tick != now) {
            index.tick = now;
            index.remaining = SCAN_BUDGET;
        }
        // Each villager scans only every fourth tick, resuming where its last scan stopped
        if (Math.floorMod(person.tickCount + person.getId(), 4) != 0 || index.remaining <= 0)
            return null;
        var state = person.getWaterClutchState();
        var key = hydrant ? "HydrantScan" : "FireScan";
        int cursor = state.getIntOr(key, 0);
        // Takes up to 64 cells and deducts them from the shared budget before scanning.
        int count = Math.min(CELL_BUDGET, index.remaining);
        index.remaining -= count;
        for (int n = 0; n < count; n++) {
            var pos = person.blockPosition().offset(OFFSETS.get(Math.floorMod(cursor++, OFFSETS.size())));
            if (!world.hasChunkAt(pos))
                continue;
            if (hydrant ? FireExtinguisherCompat.hydrant(world, pos) : fire(world.getBlockState(pos))) {
                // The cursor has already moved past the found cell, so the next scan goes on from
                // there. The offsets are relative, so they follow the villager's position at that
                // time.
                state.putInt(key, cursor % OFFSETS.size());
                if (!hydrant)
                    changed(world, pos, world.getBlockState(pos));
                return pos;
            }
        }
        state.putInt(key, cursor % OFFSETS.size());
        return null;
    }
}
