/*
 * Keeps one village's lasting state and reads and writes it as a CompoundTag: its centre, name,
 * buildings, residents with their bed homes, guard store, civil registry, war records and
 * separation list. VillageManager builds each village with its setDirty as the change hook, so the
 * mutators here run onChange to have the level data saved again. The border is a box of RADIUS
 * blocks around the centre, grown to each building's source block, plus a same-sized box around
 * each absorbed village's old centre. tick staggers building rescans by id, and
 * absorbConqueredVillage and releaseDistrict move residents and homes between villages through the
 * records map.
 */
package com.calnovel.mca.server.world.data;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.resources.Names;
import com.calnovel.mca.server.InfirmaryCare;
import com.calnovel.mca.server.VillageMusic;
import com.calnovel.mca.server.world.data.villageComponents.VillageGuardsManager;
import com.calnovel.mca.util.BlockBoxExtended;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * A village: grown from a bell, reaching {@link #RADIUS} blocks around it, with its buildings,
 * its residents and the beds they call home.
 */
public class Village {
    /** How far the village reaches from its bell. */
    public static final int RADIUS = 32;
    /** Ticks between two scans of the village's buildings. */
    private static final int SCAN_INTERVAL = 200;

    /**
     * Besides naming the village, the id sets which tick of the scan cycle this village rescans
     * on; see tick.
     */
    private final int id;
    private final ServerLevel world;
    /**
     * Every box and POI search here is centred on this position, and it is fixed at construction.
     */
    private final BlockPos center;
    private String name;
    /**
     * Keyed by the building's id, which scanBuildings hands out again from 0 on every scan, so ids
     * are not stable between scans.
     */
    private final Map<Integer, Building> buildings = new LinkedHashMap<>();
    /**
     * Resident UUIDs in insertion order; a resident need not be loaded or have a home.
     */
    private final Set<UUID> residents = new LinkedHashSet<>();
    /**
     * Packed BlockPos longs of residents' beds; save writes a home only for UUIDs that are also in
     * residents.
     */
    private final Map<UUID, Long> residentHomes = new LinkedHashMap<>();
    private final VillageGuardsManager guardsManager = new VillageGuardsManager();
    private final CivilRegistry civilRegistry;
    /**
     * Decides gravel instead of dirt path; it comes from the water check at founding unless the
     * tag gives a value.
     */
    private boolean underwater;
    private boolean clutchOverride;
    private boolean horseBorrowingAllowed;
    private boolean outlawPardonAllowed = true;
    /**
     * Run after changes; the manager passes its setDirty.
     */
    private final Runnable onChange;
    /** Villages taken over in wars, by their old id: name, centre and resident names, kept so they can rise again. */
    private final Map<Integer, CompoundTag> records = new LinkedHashMap<>();
    /** Villages this one stays apart from even where their borders meet. */
    private final Set<Integer> separateFrom = new LinkedHashSet<>();
    private final VillageMusic music = new VillageMusic(this);

    Village(int id, ServerLevel world, BlockPos center, Runnable onChange) {
        this.id = id;
        this.world = world;
        this.center = center;
        this.onChange = onChange;
        this.civilRegistry = new CivilRegistry(onChange);
        // The loading constructor keeps this random name only when the tag holds none.
        this.name = Names.pickVillageName(world.getRandom());
        // Checked once, from the fluid right above the bell.
        this.underwater = world.getFluidState(center.above()).is(FluidTags.WATER);
    }

    Village(ServerLevel world, CompoundTag tag, Runnable onChange) {
        // Chains to the founding constructor so the random name and the water check serve as
        // defaults, then the tag's values overwrite them.
        this(tag.getIntOr("id", 0), world, BlockPos.of(tag.getLongOr("center", 0L)), onChange);
        name = tag.getStringOr("name", name);
        underwater = tag.getBooleanOr("underwater", underwater);
        clutchOverride = tag.getBooleanOr("clutchOverride", false);
        horseBorrowingAllowed = tag.getBooleanOr("horseBorrowingAllowed", false);
        outlawPardonAllowed = tag.getBooleanOr("outlawPardonAllowed", true);
        // Buildings the loader cannot read are dropped; the rest keep their saved ids as map keys.
        tag.getListOrEmpty("buildings").forEach(t -> Building.load((CompoundTag) t).ifPresent(b -> buildings.put(b.getId(), b)));
        CompoundTag homes = tag.getCompoundOrEmpty("residents");
        // Each key is a UUID string whose long is the packed home; Long.MIN_VALUE marks a resident
        // without one, who enters residents but not residentHomes.
        homes.keySet().forEach(key -> {
            residents.add(UUID.fromString(key));
            homes.getLong(key).filter(home -> home != Long.MIN_VALUE).ifPresent(home -> residentHomes.put(UUID.fromString(key), home));
        });
        guardsManager.load(tag.getCompoundOrEmpty("guards"));
        civilRegistry.load(tag.getListOrEmpty("civilRegistry"));
        CompoundTag recordTag = tag.getCompoundOrEmpty("records");
        // Record keys were written with String.valueOf, so parseInt gets the old village id back.
        recordTag.keySet().forEach(key -> records.put(Integer.parseInt(key), recordTag.getCompoundOrEmpty(key)));
        tag.getIntArray("separateFrom").ifPresent(ids -> java.util.Arrays.stream(ids).forEach(separateFrom::add));
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", id);
        tag.putLong("center", center.asLong());
        tag.putString("name", name);
        tag.putBoolean("underwater", underwater);
        tag.putBoolean("clutchOverride", clutchOverride);
        tag.putBoolean("horseBorrowingAllowed", horseBorrowingAllowed);
        tag.putBoolean("outlawPardonAllowed", outlawPardonAllowed);
        net.minecraft.nbt.ListTag buildingList = new net.minecraft.nbt.ListTag();
        buildings.values().forEach(b -> buildingList.add(b.save()));
        tag.put("buildings", buildingList);
        CompoundTag homes = new CompoundTag();
        // A homeless resident is written as Long.MIN_VALUE, which the loader filters out again.
        residents.forEach(resident -> homes.putLong(resident.toString(), residentHomes.getOrDefault(resident, Long.MIN_VALUE)));
        tag.put("residents", homes);
        tag.put("guards", guardsManager.save());
        tag.put("civilRegistry", civilRegistry.save());
        CompoundTag recordTag = new CompoundTag();
        records.forEach((key, record) -> recordTag.put(String.valueOf(key), record));
        tag.put("records", recordTag);
        tag.putIntArray("separateFrom", separateFrom.stream().mapToInt(Integer::intValue).toArray());
        return tag;
    }

    public static Optional<Village> findNearest(Entity entity) {
        // Only server levels hold villages; any other level gives empty.
        return entity.level() instanceof ServerLevel level ? VillageManager.get(level).findNearestVillage(entity) : Optional.empty();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        onChange.run();
    }

    public BlockPos getCenter() {
        return center;
    }

    public ServerLevel getWorld() {
        return world;
    }

    /** The bell's reach, widened to take in every building. */
    public BlockBoxExtended getBox() {
        // A box 2*RADIUS+1 = 65 blocks wide and 33 high (16 below and above the bell); encapsulate
        // then stretches it to each building's source block, not to the building's full extent.
        BlockBoxExtended box = new BlockBoxExtended(center.offset(-RADIUS, -16, -RADIUS), center.offset(RADIUS, 16, RADIUS));
        buildings.values().forEach(b -> box.encapsulate(b.getSourceBlock()));
        return box;
    }

    public boolean isWithinBorder(Entity entity) {
        return isWithinBorder(entity.blockPosition(), 0);
    }

    /** Inside the bell's reach and buildings, or on the ground of a village taken over in war. */
    public boolean isWithinBorder(BlockPos pos, int margin) {
        // Each record's old centre gets the same 65 by 33 box, not widened by buildings.
        return getBox().isInside(pos, margin) || records.values().stream().map(record -> BlockPos.of(record.getLongOr("center", 0L)))
                .anyMatch(old -> new BlockBoxExtended(old.offset(-RADIUS, -16, -RADIUS), old.offset(RADIUS, 16, RADIUS)).isInside(pos, margin));
    }

    public int getPopulation() {
        return residents.size();
    }

    public Map<Integer, Building> getBuildings() {
        return buildings;
    }

    public Optional<Building> getBuildingAt(BlockPos pos) {
        // When buildings overlap, the first in insertion order wins.
        return buildings.values().stream().filter(b -> b.containsPos(pos)).findFirst();
    }

    public Stream<Building> getBuildingsOfType(String type) {
        return buildings.values().stream().filter(b -> b.getBuildingType().name().equals(type));
    }

    /**
     * Looks each UUID up in the given level; unloaded residents and entities of other kinds are
     * left out, so the list can be shorter than getPopulation.
     */
    public List<VillagerEntityMCA> getResidents(ServerLevel level) {
        List<VillagerEntityMCA> out = new ArrayList<>();
        for (UUID resident : residents) {
            if (level.getEntity(resident) instanceof VillagerEntityMCA villager) {
                out.add(villager);
            }
        }
        return out;
    }

    public Stream<UUID> getResidentsUUIDs() {
        return residents.stream();
    }

    public Map<UUID, Long> getResidentHomes() {
        // The live map: changes made through it land in the village but run no onChange.
        return residentHomes;
    }

    public void addResident(VillagerEntityMCA villager) {
        // Set.add returns false for a UUID already resident, so a duplicate marks nothing changed.
        if (residents.add(villager.getUUID())) {
            onChange.run();
        }
    }

    public void removeResident(UUID villager) {
        // The non-short-circuit | makes both removals happen; onChange runs if either one removed
        // something.
        if (residents.remove(villager) | residentHomes.remove(villager) != null) {
            onChange.run();
        }
    }

    public void setResidentHome(UUID villager, BlockPos bed) {
        // Replaces any earlier home and does not check that the UUID is a resident.
        residentHomes.put(villager, bed.asLong());
        onChange.run();
    }

    /** The nearest bed of the village that no resident calls home and no player claimed; infirmary beds are for patients. */
    public Optional<BlockPos> findFreeBed(BlockPos near) {
        // Takes the HOME points in the square of RADIUS around the bell whatever their occupancy,
        // drops beds already someone's home (compared as packed longs), claimed by a player or
        // registered to the infirmary, then keeps the one with the smallest squared distance to
        // near; empty when none remain.
        return world.getPoiManager().getInSquare(type -> type.is(PoiTypes.HOME), center, RADIUS, PoiManager.Occupancy.ANY)
                .map(record -> record.getPos())
                .filter(bed -> !residentHomes.containsValue(bed.asLong()) && !PlayerBedClaims.reserved(world, bed)
                        && !InfirmaryCare.isRegisteredInfirmaryBed(world, bed))
                .min(Comparator.comparingDouble(bed -> bed.distSqr(near)));
    }

    /** The blueprint's player homes: who claimed each bed of the village's buildings, by packed position. */
    public Map<Long, String> getPlayerHomes() {
        return PlayerBedClaims.blueprintHomes(world, this);
    }

    /** What the village's residents think of the player: the sum of their hearts. */
    public int getReputation(ServerPlayer player) {
        // Only loaded residents are counted, so the sum shifts as villagers load and unload.
        return getResidents(world).stream().mapToInt(v -> v.getVillagerBrain().getMemoriesForPlayer(player).getHearts()).sum();
    }

    public Block getPathBlock() {
        return underwater ? Blocks.GRAVEL : Blocks.DIRT_PATH;
    }

    public VillageMusic getMusic() {
        return music;
    }

    public VillageGuardsManager getVillageGuardsManager() {
        return guardsManager;
    }

    public Optional<CivilRegistry> getCivilRegistry() {
        return Optional.of(civilRegistry);
    }

    public boolean isClutchOverride() {
        return clutchOverride;
    }

    public boolean isHorseBorrowingAllowed() {
        return horseBorrowingAllowed;
    }

    public boolean isOutlawPardonAllowed() {
        return outlawPardonAllowed;
    }

    public boolean isUnderwater() {
        return underwater;
    }

    /** The records of the villages this one took over, which may rise again as districts. */
    public Map<Integer, CompoundTag> releaseRecords() {
        // The live map, not a copy; detachForIndependence reads it and releaseDistrict removes
        // from it.
        return records;
    }

    /**
     * Takes in a village beaten in war: its residents, their homes and its records, and a record
     * of the village itself under its id.
     */
    public void absorbConqueredVillage(Village loser) {
        // The loser's own record: its name, its centre for the border check, and residentNames,
        // whose keys releaseDistrict later uses to pick who leaves.
        CompoundTag record = new CompoundTag();
        record.putString("name", loser.getName());
        record.putLong("center", loser.getCenter().asLong());
        CompoundTag names = new CompoundTag();
        loser.residents.forEach(resident -> names.putString(resident.toString(),
                world.getEntity(resident) instanceof VillagerEntityMCA villager ? villager.getName().getString() : ""));
        record.put("residentNames", names);
        // The loser's records come across first so its earlier conquests stay releasable; its own
        // record is added after under its id.
        records.putAll(loser.records);
        records.put(loser.getId(), record);
        residents.addAll(loser.residents);
        // The loser itself is not removed here; VillageManager does that after the call.
        residentHomes.putAll(loser.residentHomes);
        // Once absorbed, a separation from the loser no longer applies.
        separateFrom.remove(loser.getId());
        onChange.run();
    }

    /** Hands a district's residents and record to the village made of it. */
    void releaseDistrict(int district, Village detached) {
        // Removing the record also shrinks the border, since isWithinBorder reads records.
        CompoundTag record = records.remove(district);
        for (String key : record.getCompoundOrEmpty("residentNames").keySet()) {
            UUID resident = UUID.fromString(key);
            // Only UUIDs still resident here move; one already gone is skipped.
            if (residents.remove(resident)) {
                detached.residents.add(resident);
                if (world.getEntity(resident) instanceof VillagerEntityMCA villager) {
                    // Loaded villagers are pointed from this village's id to the new one; unloaded
                    // ones are not remapped here.
                    villager.getResidency().remapVillage(id, detached.id);
                }
                Long home = residentHomes.remove(resident);
                // The home goes along only if the resident had one.
                if (home != null) detached.residentHomes.put(resident, home);
            }
        }
        onChange.run();
    }

    public void keepSeparateFrom(int other) {
        separateFrom.add(other);
        onChange.run();
    }

    boolean isSeparateFrom(Village other) {
        // Either side's list is enough, so separation works both ways.
        return separateFrom.contains(other.getId()) || other.separateFrom.contains(id);
    }

    /** Every few seconds the buildings are read again from the blocks. */
    public void tick() {
        // Spreads rescans over the 200-tick cycle by id: village 205 scans when the game time
        // modulo 200 is 5, at ticks 5, 205, 405 and so on.
        if (world.getGameTime() % SCAN_INTERVAL == id % SCAN_INTERVAL) {
            scanBuildings();
        }
        music.tick(world.getGameTime());
    }

    /** Bells, jukeboxes and beds inside the border each start a building, unless an earlier one holds them. */
    public void scanBuildings() {
        // Built apart and swapped in at the end, so buildings holds the old set until the new one
        // is complete.
        Map<Integer, Building> found = new LinkedHashMap<>();
        List<BlockPos> sources = new ArrayList<>();
        // The unwidened bell box, so jukeboxes are sought only within RADIUS across and 16 up or
        // down.
        BlockBoxExtended box = new BlockBoxExtended(center.offset(-RADIUS, -16, -RADIUS), center.offset(RADIUS, 16, RADIUS));
        // Sources go in order: meeting points, then jukeboxes, then beds; an earlier source claims
        // its building first.
        world.getPoiManager().getInSquare(type -> type.is(PoiTypes.MEETING), center, RADIUS, PoiManager.Occupancy.ANY).forEach(r -> sources.add(r.getPos()));
        // A block-by-block walk of 65 × 33 × 65 = 139,425 positions on each scan.
        for (BlockPos pos : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
            // betweenClosed hands out one reused mutable position, so immutable() keeps a copy.
            if (world.getBlockState(pos).is(Blocks.JUKEBOX)) sources.add(pos.immutable());
        }
        world.getPoiManager().getInSquare(type -> type.is(PoiTypes.HOME), center, RADIUS, PoiManager.Occupancy.ANY).forEach(r -> sources.add(r.getPos()));
        int nextId = 0;
        for (BlockPos source : sources) {
            // A grouped building blocks a source only at its own source block; any other building
            // blocks every source it contains.
            if (found.values().stream().anyMatch(b -> b.getBuildingType().grouped() ? b.getSourceBlock().equals(source) : b.containsPos(source))) {
                continue;
            }
            // The id is taken before the scan, so a source whose scan finds nothing still uses one
            // up and leaves a gap.
            int buildingId = nextId++;
            Building.scan(world, buildingId, source).ifPresent(b -> found.put(buildingId, b));
        }
        // Replaces all buildings at once and marks the village changed even when nothing differs.
        buildings.clear();
        buildings.putAll(found);
        onChange.run();
    }
}
