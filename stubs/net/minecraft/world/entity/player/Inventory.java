/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** The player's 36 slots; slot {@link #getSelectedSlot()} is the main hand. */
public class Inventory extends SimpleContainer implements net.minecraft.world.Nameable {
    public final Player player;
    private int selected;

    public Inventory(Player player) {
        // Only the 36 item slots; Minecraft's inventory holds 41, adding armour and offhand.
        super(36);
        this.player = player;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return getItem(selected);
    }

    /** Adds the stack; true when all of it fit. */
    public boolean add(ItemStack stack) {
        ItemStack left = addItem(stack);
        stack.setCount(left.getCount());
        return left.isEmpty();
    }

    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && player.level() instanceof net.minecraft.server.level.ServerLevel level) {
            player.spawnAtLocation(level, stack);
        }
    }

    /** Takes the selected stack (or one of it) out for dropping; returns what was taken. */
    public ItemStack removeFromSelected(boolean entireStack) {
        ItemStack stack = getSelectedItem();
        return stack.isEmpty() ? ItemStack.EMPTY : removeItem(selected, entireStack ? stack.getCount() : 1);
    }

    @Override
    public net.minecraft.network.chat.Component getName() {
        return net.minecraft.network.chat.Component.translatable("container.inventory");
    }
}
