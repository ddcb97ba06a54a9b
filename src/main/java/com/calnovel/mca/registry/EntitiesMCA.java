/*
 * Registers the mod's entity types at class load, each built from a factory, a mob category and a
 * hitbox width and height, under ids from MCA.locate. The three zombie-like types share one entity
 * class and factory and differ only in their ids. init() has an empty body and only forces the
 * class to load.
 */
package com.calnovel.mca.registry;

import com.calnovel.mca.MCA;
import com.calnovel.mca.entity.GolemEntityMCA;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.VillagerFishingHook;
import com.calnovel.mca.entity.ZombieVillagerEntityMCA;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class EntitiesMCA {
    public static final EntityType<VillagerEntityMCA> PERSON = register("person",
            EntityType.Builder.of(VillagerEntityMCA::new, MobCategory.MISC).sized(0.6f, 1.95f));
    public static final EntityType<ZombieVillagerEntityMCA> ZOMBIE_PERSON = register("zombie_person",
            EntityType.Builder.of(ZombieVillagerEntityMCA::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<ZombieVillagerEntityMCA> SICKENED_PERSON = register("sickened_person",
            EntityType.Builder.of(ZombieVillagerEntityMCA::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<ZombieVillagerEntityMCA> SICKENED_VILLAGER = register("sickened_villager",
            EntityType.Builder.of(ZombieVillagerEntityMCA::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    /**
     * The factory passes true as the third constructor argument; width 1.4 and height 2.7 give a
     * larger box than the 0.6 by 1.95 of the people.
     */
    public static final EntityType<GolemEntityMCA> RAIDER_GOLEM = register("raider_golem",
            EntityType.Builder.<GolemEntityMCA>of((type, level) -> new GolemEntityMCA(type, level, true), MobCategory.MISC).sized(1.4f, 2.7f));
    public static final EntityType<VillagerFishingHook> VILLAGER_FISHING_HOOK = register("villager_fishing_hook",
            EntityType.Builder.<VillagerFishingHook>of(VillagerFishingHook::new, MobCategory.MISC).sized(0.25f, 0.25f));

    private EntitiesMCA() {
    }

    private static <T extends net.minecraft.world.entity.Entity> EntityType<T> register(String id, EntityType.Builder<T> builder) {
        // builder.build() makes the type and Registry.register returns it, so each field holds the
        // registered instance.
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, MCA.locate(id), builder.build());
    }

    /** Registers the types and their attributes; called once at the mod's start. */
    public static void init() {
    }
}
