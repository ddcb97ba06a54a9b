/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.stats;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_USED = register("used");
    public static final StatType<Item> ITEM_BROKEN = register("broken");

    private Stats() {
    }

    private static <T> StatType<T> register(String id) {
        return Registry.register(BuiltInRegistries.STAT_TYPE, Identifier.withDefaultNamespace(id), new StatType<>());
    }
}
