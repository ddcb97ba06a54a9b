/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record VillagerType(String name) {
    /**
     * Minecraft has seven types.
     */
    public static final ResourceKey<VillagerType> PLAINS = ResourceKey.create(Registries.VILLAGER_TYPE, Identifier.withDefaultNamespace("plains"));
}
