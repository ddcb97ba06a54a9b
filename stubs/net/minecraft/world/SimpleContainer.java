/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;

    public SimpleContainer(int size) {
        items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        // Unlike Minecraft, a removal here does not call setChanged.
        return stack.isEmpty() ? ItemStack.EMPTY : stack.split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Stores the stack as given and does not call setChanged; Minecraft also trims it to the
        // stack limit and calls setChanged.
        items.set(slot, stack);
    }

    /** Puts the stack into the container, filling like stacks first; returns what did not fit. */
    public ItemStack addItem(ItemStack stack) {
        // No setChanged call follows any change made here, unlike Minecraft.
        ItemStack left = stack.copy();
        for (int i = 0; i < items.size() && !left.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, left)) {
                int moved = Math.min(left.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                left.shrink(moved);
            }
        }
        for (int i = 0; i < items.size() && !left.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, left.copy());
                left.setCount(0);
            }
        }
        return left.isEmpty() ? ItemStack.EMPTY : left;
    }

    /** Takes up to the amount of the item, last slots first; returns what was taken. */
    public ItemStack removeItemType(net.minecraft.world.item.Item item, int amount) {
        ItemStack taken = new ItemStack(item, 0);
        for (int i = items.size() - 1; i >= 0 && taken.getCount() < amount; i--) {
            ItemStack slot = items.get(i);
            if (slot.is(item)) {
                ItemStack part = slot.split(amount - taken.getCount());
                if (taken.getCount() == 0) {
                    taken = part;
                } else {
                    taken.grow(part.getCount());
                }
                if (slot.isEmpty()) items.set(i, ItemStack.EMPTY);
            }
        }
        if (!taken.isEmpty()) setChanged();
        return taken.isEmpty() ? ItemStack.EMPTY : taken;
    }

    public boolean canAddItem(ItemStack stack) {
        return items.stream().anyMatch(slot -> slot.isEmpty() || ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < slot.getMaxStackSize());
    }

    public List<ItemStack> getItems() {
        return items;
    }
}
