package com.calnovel.mca.server.world.data;

import com.calnovel.mca.util.WorldUtils;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.saveddata.SavedData;

/** The villages of one level. A bell outside every village founds a new one. */
public class VillageManager extends SavedData implements Iterable<Village> {
    /** Ticks between two looks for new bells. */
    private static final int DISCOVERY_INTERVAL = 100;
    /** How far from a player or villager new bells are looked for. */
    private static final int DISCOVERY_RANGE = 128;

    private final ServerLevel world;
    private final Map<Integer, Village> villages = new LinkedHashMap<>();
    /**
     * Only grows and is saved, so ids are never reused, even after a village is removed.
     */
    private int lastVillageId;

    VillageManager(ServerLevel world) {
        this.world = world;
    }

    VillageManager(ServerLevel world, CompoundTag tag) {
        this(world);
        lastVillageId = tag.getIntOr("lastVillageId", 0);
        tag.getListOrEmpty("villages").forEach(t -> {
            // A change in any village marks the whole level's data as changed.
            Village village = new Village(world, (CompoundTag) t, this::setDirty);
            villages.put(village.getId(), village);
        });
    }

    public static VillageManager get(ServerLevel level) {
        // The id is the name the data is saved under; changing it leaves earlier saves unread.
        return WorldUtils.loadData(level, (tag, provider) -> new VillageManager(level, tag), VillageManager::new, "mca_villages");
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putInt("lastVillageId", lastVillageId);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        villages.values().forEach(v -> list.add(v.save()));
        tag.put("villages", list);
        return tag;
    }

    @Override
    public Iterator<Village> iterator() {
        // A copy, so callers can found or remove villages while they iterate.
        return List.copyOf(villages.values()).iterator();
    }

    public Optional<Village> getOrEmpty(int id) {
        return Optional.ofNullable(villages.get(id));
    }

    public Optional<Village> findNearestVillage(Entity entity) {
        return findNearestVillage(entity.blockPosition(), 0);
    }

    /** The nearest village whose border, widened by the margin, holds the position. */
    public Optional<Village> findNearestVillage(BlockPos pos, int margin) {
        // Among the villages whose border holds the position, the one with the nearest bell wins,
        // even when the position lies in its records' ground.
        return villages.values().stream().filter(v -> v.isWithinBorder(pos, margin))
                .min(Comparator.comparingDouble(v -> v.getCenter().distSqr(pos)));
    }

    public Stream<Village> findVillages(Predicate<Village> filter) {
        return villages.values().stream().filter(filter);
    }

    public void removeVillage(int id) {
        if (villages.remove(id) != null) {
            setDirty();
        }
    }

    /** Founds a village at the bell. */
    public Village createVillage(BlockPos bell) {
        // Pre-increment, so the first id is 1.
        Village village = new Village(++lastVillageId, world, bell.immutable(), this::setDirty);
        villages.put(village.getId(), village);
        // Scanned at once so the village has buildings without waiting for its scan tick.
        village.scanBuildings();
        setDirty();
        return village;
    }

    /**
     * Makes a village of a district the parent took over in war: the district's residents leave
     * with it. Null when the parent holds no record of that district.
     */
    public Village detachForIndependence(Village parent, int district) {
        CompoundTag record = parent.releaseRecords().get(district);
        if (record == null) {
            return null;
        }
        // Falls back to the parent's bell when the record has no centre.
        Village detached = new Village(++lastVillageId, world, BlockPos.of(record.getLongOr("center", parent.getCenter().asLong())), this::setDirty);
        detached.setName(record.getStringOr("name", detached.getName()));
        villages.put(detached.getId(), detached);
        // Removes the record, so it must come after the null check and the reads above.
        parent.releaseDistrict(district, detached);
        // The two overlap; they stay apart until the war decides.
        detached.keepSeparateFrom(parent.getId());
        detached.scanBuildings();
        setDirty();
        return detached;
    }

    /** A village whose bell lies inside an older village's border joins it, unless they are kept apart. */
    private void mergeOverlapping() {
        // Loops over copies because villages are removed inside; the containsKey checks skip
        // villages already absorbed in this pass.
        for (Village older : List.copyOf(villages.values())) {
            for (Village newer : List.copyOf(villages.values())) {
                // Only a newer village joins an older one, so each pair merges one way only.
                if (newer.getId() > older.getId() && villages.containsKey(older.getId()) && villages.containsKey(newer.getId())
                        && older.isWithinBorder(newer.getCenter(), 0) && !older.isSeparateFrom(newer)) {
                    older.absorbConqueredVillage(newer);
                    removeVillage(newer.getId());
                    // Only loaded residents get the new village id.
                    for (var resident : older.getResidents(world)) {
                        resident.getResidency().remapVillage(newer.getId(), older.getId());
                    }
                }
            }
        }
    }

    /** Each level tick: bells near players and villagers found villages, and every village ticks. */
    public void tick() {
        // Every 100 ticks.
        if (world.getGameTime() % DISCOVERY_INTERVAL == 0) {
            PoiManager pois = world.getPoiManager();
            for (Entity watcher : world.getAllEntities()) {
                if (!(watcher instanceof net.minecraft.world.entity.player.Player || watcher instanceof com.calnovel.mca.entity.VillagerEntityMCA)) {
                    continue;
                }
                // At most one new village per watcher per pass. A village founded now counts at
                // once for the watchers after it.
                pois.getInSquare(type -> type.is(PoiTypes.MEETING), watcher.blockPosition(), DISCOVERY_RANGE, PoiManager.Occupancy.ANY)
                        .map(PoiRecord::getPos)
                        .filter(bell -> findNearestVillage(bell, 0).isEmpty())
                        .findFirst()
                        .ifPresent(this::createVillage);
            }
            // Runs after discovery, so villages just founded inside an older village's border are
            // merged in the same pass.
            mergeOverlapping();
        }
        villages.values().forEach(Village::tick);
    }
}
