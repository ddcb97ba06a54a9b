/*
 * Recognises a damaged single Staff of Life paired with a nether star in either slot, and works
 * out the repair: the anvil cost divisor and a fully repaired copy of the staff.
 */
package com.calnovel.mca.item;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class StaffRepairs {
    private StaffRepairs() {
    }

    /**
     * Returns the star's index: 1 when the staff is first, 0 when it is second, and -1 when the
     * pair doesn't match.
     */
    public static int starSlot(ItemStack first, ItemStack second) {
        if (staff(first) && second.is(Items.NETHER_STAR) && !second.isEmpty()) return 1;
        if (staff(second) && first.is(Items.NETHER_STAR) && !first.isEmpty()) return 0;
        return -1;
    }

    private static boolean staff(ItemStack stack) {
        // The staff must be a single, damaged stack; a stack of two staffs or an undamaged staff
        // never matches.
        return stack.getItem() instanceof StaffOfLifeItem && stack.getCount() == 1 && stack.isDamaged();
    }

    public static int anvilDivisor(int vanilla, ItemStack first, ItemStack second) {
        // Only the staff-first layout replaces the vanilla divisor with 1; every other case keeps
        // the vanilla value.
        return starSlot(first, second) == 1 ? 1 : vanilla;
    }

    public static ItemStack repair(ItemStack first, ItemStack second) {
        int star = starSlot(first, second);
        if (star < 0) return ItemStack.EMPTY;
        // Copies the staff, not the star, and clears all of its damage.
        ItemStack result = (star == 1 ? first : second).copy();
        result.setDamageValue(0);
        return result;
    }
}
