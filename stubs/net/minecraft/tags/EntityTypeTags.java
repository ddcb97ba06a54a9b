/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

/** Entity type tags as plain sets of type ids. */
public final class EntityTypeTags {
    public static final TagKey<EntityType<?>> UNDEAD = create("undead");
    public static final TagKey<EntityType<?>> RAIDERS = create("raiders");
    public static final TagKey<EntityType<?>> SKELETONS = create("skeletons");
    public static final TagKey<EntityType<?>> ZOMBIES = create("zombies");

    private static final Map<TagKey<EntityType<?>>, Set<String>> MEMBERS = Map.of(
            UNDEAD, Set.of("zombie", "zombie_villager", "husk", "drowned", "zombified_piglin", "zoglin", "skeleton", "stray", "wither_skeleton",
                    "bogged", "skeleton_horse", "zombie_horse", "wither", "phantom"),
            RAIDERS, Set.of("pillager", "vindicator", "evoker", "illusioner", "ravager", "witch"),
            SKELETONS, Set.of("skeleton", "stray", "wither_skeleton", "bogged", "skeleton_horse"),
            ZOMBIES, Set.of("zombie", "zombie_villager", "husk", "drowned", "zombified_piglin", "zombie_horse"));

    private EntityTypeTags() {
    }

    private static TagKey<EntityType<?>> create(String id) {
        return TagKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(id));
    }

    /** Vanilla types by id path; other mods' types are in no tag. */
    public static boolean contains(TagKey<EntityType<?>> tag, EntityType<?> type) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // Fixed lists here; the game loads these tags from data packs, which can add other mods'
        // types.
        return id != null && id.getNamespace().equals("minecraft") && MEMBERS.getOrDefault(tag, Set.of()).contains(id.getPath());
    }
}
