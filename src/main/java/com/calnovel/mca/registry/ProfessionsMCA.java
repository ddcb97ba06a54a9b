/*
 * Registers the mod's villager professions at class load. Each gets its MCA.locate id and a
 * display name translated from entity.mca.villager plus the id, so guard gives
 * entity.mca.villager.guard. The predicates compare by identity against these registered
 * instances. init() has an empty body and forces loading, which ItemsMCA relies on before it reads
 * the profession registry.
 */
package com.calnovel.mca.registry;

import com.calnovel.mca.MCA;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

/** The mod's professions, beside the vanilla ones. */
public final class ProfessionsMCA {
    /**
     * Declaration order is registration order; PILLAGER is the one ItemsMCA skips when it makes
     * profession eggs.
     */
    public static final VillagerProfession GUARD = register("guard");
    public static final VillagerProfession ARCHER = register("archer");
    public static final VillagerProfession OUTLAW = register("outlaw");
    public static final VillagerProfession PILLAGER = register("pillager");
    public static final VillagerProfession VINDICATOR = register("vindicator");
    public static final VillagerProfession WITCH = register("witch");
    public static final VillagerProfession EVOKER = register("evoker");
    public static final VillagerProfession MINER = register("miner");
    public static final VillagerProfession FIREFIGHTER = register("firefighter");
    public static final VillagerProfession ADVENTURER = register("adventurer");
    public static final VillagerProfession WANDERING_TRADER = register("wandering_trader");
    public static final VillagerProfession MAYOR = register("mayor");
    public static final VillagerProfession RULER = register("ruler");

    private ProfessionsMCA() {
    }

    private static VillagerProfession register(String id) {
        return Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, MCA.locate(id), new VillagerProfession(Component.translatable("entity.mca.villager." + id)));
    }

    /** Pillagers, vindicators, witches and evokers fight for the raids. */
    public static boolean isRaider(VillagerProfession profession) {
        // Four professions count as raiders; the two spellcasters below are a subset of them.
        return profession == PILLAGER || profession == VINDICATOR || profession == WITCH || profession == EVOKER;
    }

    /** Witches throw potions, evokers summon vexes and fangs. */
    public static boolean isSpellcaster(VillagerProfession profession) {
        return profession == WITCH || profession == EVOKER;
    }

    /** Registers the professions; called once at the mod's start. */
    public static void init() {
    }
}
