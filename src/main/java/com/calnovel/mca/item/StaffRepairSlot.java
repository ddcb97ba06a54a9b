/*
 * Wraps an existing menu slot so that a Staff of Life can be repaired with a nether star.
 * Placement and pickup defer to the wrapped slot, and input slots also accept nether stars. On the
 * output slot, taking the result first lets the wrapped slot run. Then, if both repair inputs were
 * cleared, the star stack is put back with one star fewer.
 */
package com.calnovel.mca.item;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class StaffRepairSlot extends Slot {
    private final Slot original;
    private final Container repairSlots;
    private final boolean input;

    public StaffRepairSlot(Slot original, Container repairSlots, boolean input) {
        // Copies the container, the container slot, the position and the menu index, so the
        // wrapper takes the original's place exactly.
        super(original.container, original.getContainerSlot(), original.x, original.y);
        this.original = original;
        this.repairSlots = repairSlots;
        this.input = input;
        this.index = original.index;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        // Input slots also accept nether stars even when the original slot rejects them.
        return original.mayPlace(stack) || input && stack.is(Items.NETHER_STAR);
    }

    @Override
    public boolean mayPickup(Player player) {
        return original.mayPickup(player);
    }

    @Override
    public void onTake(Player player, ItemStack output) {
        if (input) {
            original.onTake(player, output);
            return;
        }

        // The star slot and its count minus one are captured before the original onTake runs,
        // because that call may empty the inputs.
        int star = StaffRepairs.starSlot(repairSlots.getItem(0), repairSlots.getItem(1));
        ItemStack remaining = star < 0 ? ItemStack.EMPTY : repairSlots.getItem(star).copyWithCount(repairSlots.getItem(star).getCount() - 1);
        original.onTake(player, output);
        // The star stack is restored only when both inputs ended up empty. For example, with 3
        // stars it is set back to 2, so one repair costs exactly one star.
        if (star >= 0 && repairSlots.getItem(0).isEmpty() && repairSlots.getItem(1).isEmpty()) {
            repairSlots.setItem(star, remaining);
        }
    }
}
