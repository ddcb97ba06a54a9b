/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A menu: its slots, in order (inputs first, then the player's inventory). */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** The player's 36 inventory slots after the menu's own. */
    protected void addStandardInventorySlots(Inventory inventory, int x, int y) {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            addSlot(new Slot(inventory, i, x + (i % 9) * 18, y + (i / 9) * 18));
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /** Called when one of the menu's own containers changed. */
    public void slotsChanged(Container container) {
    }

    /** The stack held on the cursor. */
    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /**
     * Takes the whole stack out of a slot onto the empty cursor, as a click would, then runs the
     * slot's take handler; returns the stack (empty when nothing could be taken).
     */
    public ItemStack takeFromSlot(Player player, int index) {
        Slot slot = getSlot(index);
        if (!carried.isEmpty() || !slot.hasItem() || !slot.mayPickup(player)) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = slot.remove(slot.getItem().getCount());
        setCarried(taken);
        slot.onTake(player, taken);
        return taken;
    }

    /** Puts a stack into a slot as a click would; false when the slot refuses it. */
    public boolean placeInSlot(int index, ItemStack stack) {
        Slot slot = getSlot(index);
        if (!slot.mayPlace(stack)) {
            return false;
        }
        slot.set(stack);
        return true;
    }

    /**
     * Empty here; Minecraft gives the cursor stack back to the player.
     */
    public void removed(Player player) {
    }

    public abstract boolean stillValid(Player player);

    /** A container that tells the menu about each change. */
    protected final class MenuContainer extends net.minecraft.world.SimpleContainer {
        public MenuContainer(int size) {
            super(size);
        }

        @Override
        public void setChanged() {
            slotsChanged(this);
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            super.setItem(slot, stack);
            setChanged();
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            ItemStack out = super.removeItem(slot, amount);
            setChanged();
            return out;
        }
    }
}
