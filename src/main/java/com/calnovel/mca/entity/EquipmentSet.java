package com.calnovel.mca.entity;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The gear a raider villager fights with, by profession: spellcasters fight with empty hands. */
public enum EquipmentSet {
    PILLAGER(Items.CROSSBOW),
    VINDICATOR(Items.IRON_AXE),
    SPELLCASTER(null);

    private final Item weapon;

    EquipmentSet(Item weapon) {
        this.weapon = weapon;
    }

    public ItemStack weapon() {
        // Each call returns a new stack, so a caller may change or equip it freely. SPELLCASTER
        // always gets an empty stack.
        return weapon == null ? ItemStack.EMPTY : new ItemStack(weapon);
    }
}
