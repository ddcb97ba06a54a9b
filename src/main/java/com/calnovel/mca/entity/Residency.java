package com.calnovel.mca.entity;

import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** Where a villager lives: its village and its bed there. */
public final class Residency {
    /** How far from a village a homeless villager notices it. */
    private static final int JOIN_DISTANCE = 48;

    private final VillagerEntityMCA villager;
    /**
     * -1 means no village; lookup treats any negative id as none.
     */
    private int homeVillage = -1;
    private int registryVillage = -1;

    public Residency(VillagerEntityMCA villager) {
        this.villager = villager;
    }

    public Optional<GlobalPos> getHome() {
        return villager.getBrain().getMemory(MemoryModuleType.HOME);
    }

    public Optional<Village> getHomeVillage() {
        return lookup(homeVillage);
    }

    /** The village whose registry records this villager: its home village, else the one it was first counted in. */
    public Optional<Village> getRegistryVillage() {
        // The home village wins. After leave() only the registry id is left, so the village that
        // counted the villager can still be found.
        return getHomeVillage().or(() -> lookup(registryVillage));
    }

    private Optional<Village> lookup(int id) {
        // Ids resolve only on a server level, so on the client this is always empty.
        return id < 0 || !(villager.level() instanceof ServerLevel level) ? Optional.empty() : VillageManager.get(level).getOrEmpty(id);
    }

    /** After villages merge or split, the villager follows its village to the new id. */
    public void remapVillage(int from, int to) {
        if (homeVillage == from) homeVillage = to;
        if (registryVillage == from) registryVillage = to;
    }

    /** A homeless villager joins the nearest village and looks for a free bed in it; a dying one does not. */
    public void tick() {
        // The check runs once every 100 ticks, on the server only, and never for a dead villager.
        if (!(villager.level() instanceof ServerLevel level) || villager.tickCount % 100 != 0 || !villager.isAlive()) {
            return;
        }
        if (getHomeVillage().isEmpty()) {
            // Only a village within JOIN_DISTANCE of the villager's current position is joined.
            VillageManager.get(level).findNearestVillage(villager.blockPosition(), JOIN_DISTANCE).ifPresent(this::setHomeVillage);
        }
        if (getHome().isEmpty()) {
            seekHome();
        }
    }

    public void setHomeVillage(Village village) {
        // Joining sets both ids, so moving to a new village also moves the registry record there.
        homeVillage = village.getId();
        registryVillage = village.getId();
        village.addResident(villager);
    }

    /** Claims the nearest bed of the home village (joining the nearest village first) that no other resident calls home. */
    public void seekHome() {
        if (getHomeVillage().isEmpty() && villager.level() instanceof ServerLevel level) {
            VillageManager.get(level).findNearestVillage(villager.blockPosition(), JOIN_DISTANCE).ifPresent(this::setHomeVillage);
        }
        // The free bed is searched from where the villager stands now. Without a home village
        // nothing happens.
        getHomeVillage().ifPresent(village -> village.findFreeBed(villager.blockPosition()).ifPresent(bed -> setHome(village, bed)));
    }

    public void setHome(Village village, BlockPos bed) {
        // The memory keeps the dimension with the bed position, so the home stays tied to this
        // level.
        villager.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(villager.level().dimension(), bed));
        village.setResidentHome(villager.getUUID(), bed);
    }

    /** Gives up the home village and the bed there; the registry village keeps its record of the villager. */
    public void leave() {
        getHomeVillage().ifPresent(village -> village.removeResident(villager.getUUID()));
        // registryVillage is kept on purpose; only the home village and the bed are given up.
        homeVillage = -1;
        villager.getBrain().eraseMemory(MemoryModuleType.HOME);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("village", homeVillage);
        tag.putInt("registryVillage", registryVillage);
        getHome().ifPresent(home -> tag.store("home", GlobalPos.CODEC, home));
        return tag;
    }

    public void load(CompoundTag tag) {
        // Missing keys load as -1, meaning no village. The HOME memory is restored only when it
        // was saved.
        homeVillage = tag.getIntOr("village", -1);
        registryVillage = tag.getIntOr("registryVillage", -1);
        tag.read("home", GlobalPos.CODEC).ifPresent(home -> villager.getBrain().setMemory(MemoryModuleType.HOME, home));
    }
}
