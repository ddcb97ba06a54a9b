/* Stand-in of the fire_extinguisher mod (not part of the mod): only what the mod reaches of it. */
package de.markusbordihn.fireextinguisher;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The mod's start: the extinguishers (100 sprays) and the fire hydrant block. */
public final class FireExtinguisher {
    private FireExtinguisher() {
    }

    public static void init() {
        Identifier hydrant = Identifier.fromNamespaceAndPath("fire_extinguisher", "fire_hydrant");
        if (BuiltInRegistries.BLOCK.containsKey(hydrant)) {
            return;
        }
        Registry.register(BuiltInRegistries.BLOCK, hydrant, new Block(BlockBehaviour.Properties.of()));
        for (String id : new String[] {"fire_extinguisher", "fire_extinguisher_copper"}) {
            Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("fire_extinguisher", id),
                    new Item(new Item.Properties().durability(100)));
        }
    }
}
