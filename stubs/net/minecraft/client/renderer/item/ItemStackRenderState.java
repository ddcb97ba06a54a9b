/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.renderer.item;

import net.minecraft.world.item.ItemStack;

/** The item a render state draws (a held item, a saddle...); empty draws nothing. */
public class ItemStackRenderState {
    private ItemStack stack = ItemStack.EMPTY;

    /**
     * Keeps a copy of the stack; Minecraft's item render state holds model layers instead.
     */
    public void update(ItemStack stack) {
        this.stack = stack == null ? ItemStack.EMPTY : stack.copy();
    }

    public ItemStack stack() {
        return stack;
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public void clear() {
        stack = ItemStack.EMPTY;
    }
}
