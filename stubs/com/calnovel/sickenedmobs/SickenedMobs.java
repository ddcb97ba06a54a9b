/* Stand-in of the sickened_mobs mod (not part of the mod): only what the mod reaches of it. */
package com.calnovel.sickenedmobs;

import com.calnovel.sickenedmobs.server.SickenedConversion;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** The mod's start: its cure stew and flesh items, and its death handler. */
public final class SickenedMobs {
    private SickenedMobs() {
    }

    public static void init() {
        for (String id : new String[] {"golden_apple_stew", "withered_flesh"}) {
            Identifier key = Identifier.fromNamespaceAndPath("sickened_mobs", id);
            if (!BuiltInRegistries.ITEM.containsKey(key)) {
                Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties()));
            }
        }
        loader.Loader.DEATH_HANDLERS.put("sickened_mobs", SickenedConversion::onEntityDeath);
    }
}
