/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** Item tags as plain sets. */
public final class ItemTags {
    private static final Map<TagKey<Item>, Set<Item>> MEMBERS = new HashMap<>();

    public static final TagKey<Item> ANVIL = create("anvil");
    public static final TagKey<Item> PICKAXES = create("pickaxes");
    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> LECTERN_BOOKS = create("lectern_books");
    public static final TagKey<Item> CHICKEN_FOOD = create("chicken_food");

    private ItemTags() {
    }

    static TagKey<Item> create(String id) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(id));
    }

    /**
     * Only items put in through add count here; Minecraft fills item tags from data packs instead.
     */
    public static boolean contains(TagKey<Item> tag, Item item) {
        return MEMBERS.getOrDefault(tag, Set.of()).contains(item);
    }

    public static void add(TagKey<Item> tag, Item... items) {
        MEMBERS.computeIfAbsent(tag, t -> new HashSet<>()).addAll(Set.of(items));
    }
}
