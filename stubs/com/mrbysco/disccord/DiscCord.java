/* Stand-in of the disccord mod (not part of the mod): only what the mod reaches of it. */
package com.mrbysco.disccord;

import com.mrbysco.disccord.item.DiscCordItem;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** The mod's start: its disc, which a jukebox plays from the link written on it. */
public final class DiscCord {
    private DiscCord() {
    }

    public static void init() {
        Identifier key = Identifier.fromNamespaceAndPath("disccord", "custom_record");
        if (!BuiltInRegistries.ITEM.containsKey(key)) {
            Registry.register(BuiltInRegistries.ITEM, key, new DiscCordItem(new Item.Properties().stacksTo(1)));
        }
    }
}
