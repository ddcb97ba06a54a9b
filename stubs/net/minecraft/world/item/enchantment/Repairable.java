/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.enchantment;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The materials that mend an item on an anvil. */
public record Repairable(List<Item> items) {
    public boolean isValidRepairItem(ItemStack stack) {
        return items.contains(stack.getItem());
    }
}
