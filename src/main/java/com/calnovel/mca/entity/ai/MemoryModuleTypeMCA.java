/*
 * Declares the mod's brain memory types. Each one is registered under the mod's namespace in the
 * game's memory-type registry when its static field is initialized. The type parameter fixes what
 * value the memory holds, such as a player, a position or a game time.
 */
package com.calnovel.mca.entity.ai;

import com.calnovel.mca.MCA;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;

public final class MemoryModuleTypeMCA {
    public static final MemoryModuleType<LivingEntity> NEAREST_GUARD_ENEMY = register("nearest_guard_enemy");
    public static final MemoryModuleType<Player> PLAYER_FOLLOWING = register("player_following");
    /**
     * Set to true while the villager is ordered to stay.
     */
    public static final MemoryModuleType<Boolean> STAYING = register("staying");
    public static final MemoryModuleType<Boolean> WEARS_ARMOR = register("wears_armor");
    public static final MemoryModuleType<LivingEntity> FAMILY_DEFENSE_TARGET = register("family_defense_target");
    public static final MemoryModuleType<Player> HIT_BY_PLAYER = register("hit_by_player");
    public static final MemoryModuleType<Boolean> RECOVERING_FROM_CAPTIVITY = register("recovering_from_captivity");
    public static final MemoryModuleType<UUID> MOURNING_PERSON = register("mourning_person");
    public static final MemoryModuleType<GlobalPos> MOURNING_SITE = register("mourning_site");
    public static final MemoryModuleType<BlockPos> MOURNING_POSITION = register("mourning_position");
    /**
     * Holds the game time at which the villager's grieving last ended.
     */
    public static final MemoryModuleType<Long> LAST_GRIEVE = register("last_grieve");

    private MemoryModuleTypeMCA() {
    }

    /**
     * The type argument is inferred from the field the result is assigned to, so one helper serves
     * every memory type.
     */
    private static <T> MemoryModuleType<T> register(String id) {
        return Registry.register(BuiltInRegistries.MEMORY_MODULE_TYPE, MCA.locate(id), new MemoryModuleType<T>());
    }

    /** Registers the types; called once at the mod's start. */
    public static void init() {
    }
}
