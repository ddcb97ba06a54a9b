package com.calnovel.mca.server;

import com.calnovel.mca.ducks.IVillagerEntity;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.registry.ProfessionsMCA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.raid.Raider;

/**
 * Vanilla villagers and illagers waiting to become the mod's people: each server tick turns the
 * waiting ones into persons at the same place, raiders with their raider profession.
 */
public final class SpawnQueue {
    private static final SpawnQueue INSTANCE = new SpawnQueue();

    /**
     * A weak set, so mobs gone before the next tick are not held in memory.
     */
    private final Set<Mob> queue = Collections.newSetFromMap(new WeakHashMap<>());

    private SpawnQueue() {
    }

    public static SpawnQueue getInstance() {
        return INSTANCE;
    }

    /** The profession a raider turns into, or null for raiders that stay as they are. */
    public static VillagerProfession raiderProfession(Raider raider) {
        return switch (BuiltInRegistries.ENTITY_TYPE.getKey(raider.getType()).toString()) {
            case "minecraft:pillager" -> ProfessionsMCA.PILLAGER;
            case "minecraft:vindicator" -> ProfessionsMCA.VINDICATOR;
            case "minecraft:witch" -> ProfessionsMCA.WITCH;
            default -> null;
        };
    }

    /** Queues a vanilla villager, or a raider that has a profession to turn into. */
    public void add(Mob mob) {
        // People already converted are never queued, and neither are raiders without a profession
        // to turn into.
        if (mob instanceof VillagerEntityMCA || mob instanceof Raider raider && raiderProfession(raider) == null) {
            return;
        }
        queue.add(mob);
    }

    public boolean isQueuedRaider(Mob mob) {
        return mob instanceof Raider && queue.contains(mob);
    }

    public void tick() {
        // Copied and cleared before converting, so mobs queued while converting wait for the next
        // tick instead of changing the set being walked.
        List<Mob> waiting = new ArrayList<>(new LinkedHashSet<>(queue));
        queue.clear();
        for (Mob mob : waiting) {
            // Dead mobs and mobs off a server level are dropped, not requeued.
            if (mob.isAlive() && mob.level() instanceof ServerLevel level) {
                convert(level, mob);
            }
        }
    }

    private static void convert(ServerLevel level, Mob mob) {
        // Read before the conversion; with no recorded reason it falls back to NATURAL.
        EntitySpawnReason reason = mob instanceof IVillagerEntity duck && duck.mca$getSpawnReason() != null ? duck.mca$getSpawnReason() : EntitySpawnReason.NATURAL;
        boolean villageSpawn = mob instanceof IVillagerEntity duck && duck.mca$isVillageSpawn();
        mob.convertTo(EntitiesMCA.PERSON, ConversionParams.single(mob, true, true), person -> {
            // Raiders start at age 0.
            person.setAge(mob instanceof Villager villager ? villager.getAge() : 0);
            person.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), reason, null);
            if (mob instanceof Villager villager) {
                // Set after finalizeSpawn, so the villager's own data is what remains.
                person.setVillagerData(villager.getVillagerData());
            } else if (mob instanceof Raider raider) {
                // Not null here, since add only queues raiders that have a profession.
                person.setProfession(raiderProfession(raider));
                PillagerRaids.transfer(raider, person);
            }
            if (villageSpawn) {
                person.getResidency().seekHome();
            }
        });
    }
}
