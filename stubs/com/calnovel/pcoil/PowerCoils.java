/* Stand-in of the pcoil mod (not part of the mod): only what the mod reaches of it. */
package com.calnovel.pcoil;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** The mod's start: its coil items. */
public final class PowerCoils {
    private PowerCoils() {
    }

    public static void init() {
        for (String id : new String[] {"regeneration_coil", "fusion_coil", "gravity_coil", "snowy_gravity_coil", "speed_coil"}) {
            Identifier key = Identifier.fromNamespaceAndPath("pcoil", id);
            if (!BuiltInRegistries.ITEM.containsKey(key)) {
                Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().stacksTo(1)));
            }
        }
    }
}
