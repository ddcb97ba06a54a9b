/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record VillagerProfession(Component name) {
    public static final ResourceKey<VillagerProfession> NONE = key("none");
    public static final ResourceKey<VillagerProfession> ARMORER = key("armorer");
    public static final ResourceKey<VillagerProfession> CLERIC = key("cleric");
    public static final ResourceKey<VillagerProfession> FARMER = key("farmer");
    public static final ResourceKey<VillagerProfession> LIBRARIAN = key("librarian");
    public static final ResourceKey<VillagerProfession> NITWIT = key("nitwit");

    private static ResourceKey<VillagerProfession> key(String id) {
        return ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.withDefaultNamespace(id));
    }

    public static void bootstrap() {
        // Registers just these six; the game registers every profession, with job sites, wanted
        // items and work sounds besides the name.
        for (ResourceKey<VillagerProfession> key : new ResourceKey[]{NONE, ARMORER, CLERIC, FARMER, LIBRARIAN, NITWIT}) {
            Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, key, new VillagerProfession(Component.translatable("entity.minecraft.villager." + key.identifier().getPath())));
        }
    }
}
