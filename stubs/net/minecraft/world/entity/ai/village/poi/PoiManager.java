/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.village.poi;

import com.mojang.datafixers.util.Pair;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

/** The level's points of interest: every placed block whose state belongs to a POI type. */
public class PoiManager {
    /**
     * All records live in one in-memory map that is never saved, whereas Minecraft keeps them in
     * per-section storage that is loaded and saved with the level.
     */
    private final Map<BlockPos, PoiRecord> records = new LinkedHashMap<>();

    /** Called as a block changes: a POI state adds its record, anything else removes one. */
    public void updateState(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        Optional<Holder<PoiType>> type = PoiTypes.forState(state);
        PoiRecord existing = records.get(pos);
        if (type.isPresent()) {
            if (existing == null || existing.getPoiType().value() != type.get().value()) {
                records.put(pos.immutable(), new PoiRecord(pos.immutable(), type.get()));
            }
        } else {
            records.remove(pos);
        }
    }

    public Stream<PoiRecord> getInSquare(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
        return records.values().stream()
                .filter(r -> Math.abs(r.getPos().getX() - center.getX()) <= radius && Math.abs(r.getPos().getZ() - center.getZ()) <= radius)
                .filter(r -> type.test(r.getPoiType()) && occupancy.test.test(r));
    }

    public Stream<PoiRecord> getInRange(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
        return getInSquare(type, center, radius, occupancy).filter(r -> r.getPos().distSqr(center) <= (double) radius * radius);
    }

    public Stream<Pair<Holder<PoiType>, BlockPos>> findAllClosestFirstWithType(Predicate<Holder<PoiType>> type, Predicate<BlockPos> pos, BlockPos center, int radius, Occupancy occupancy) {
        return getInRange(type, center, radius, occupancy).filter(r -> pos.test(r.getPos()))
                .sorted(Comparator.comparingDouble(r -> r.getPos().distSqr(center)))
                .map(r -> Pair.of(r.getPoiType(), r.getPos()));
    }

    public Optional<BlockPos> find(Predicate<Holder<PoiType>> type, Predicate<BlockPos> pos, BlockPos center, int radius, Occupancy occupancy) {
        return findAllClosestFirstWithType(type, pos, center, radius, occupancy).map(Pair::getSecond).findFirst();
    }

    public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
        return find(type, p -> true, center, radius, occupancy);
    }

    /** Takes a ticket of the closest matching POI with space. */
    public Optional<BlockPos> take(Predicate<Holder<PoiType>> type, BiPredicate<Holder<PoiType>, BlockPos> filter, BlockPos center, int radius) {
        Optional<PoiRecord> record = getInRange(type, center, radius, Occupancy.HAS_SPACE).filter(r -> filter.test(r.getPoiType(), r.getPos()))
                .min(Comparator.comparingDouble(r -> r.getPos().distSqr(center)));
        record.ifPresent(PoiRecord::acquireTicket);
        return record.map(PoiRecord::getPos);
    }

    public boolean release(BlockPos pos) {
        PoiRecord record = records.get(pos);
        return record != null && record.releaseTicket();
    }

    public boolean exists(BlockPos pos, Predicate<Holder<PoiType>> type) {
        PoiRecord record = records.get(pos);
        return record != null && type.test(record.getPoiType());
    }

    public Optional<Holder<PoiType>> getType(BlockPos pos) {
        return Optional.ofNullable(records.get(pos)).map(PoiRecord::getPoiType);
    }

    public enum Occupancy {
        HAS_SPACE(PoiRecord::hasSpace), IS_OCCUPIED(PoiRecord::isOccupied), ANY(r -> true);

        final Predicate<PoiRecord> test;

        Occupancy(Predicate<PoiRecord> test) {
            this.test = test;
        }
    }
}
