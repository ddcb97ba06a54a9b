/*
 * Holds a village's guard supply count and enchanted-equipment flag, written to and read from a
 * CompoundTag that Village keeps under "guards".
 */
package com.calnovel.mca.server.world.data.villageComponents;

import net.minecraft.nbt.CompoundTag;

/** The village's store of guard equipment. */
public final class VillageGuardsManager {
    private int supplyUnits;
    private boolean enchantedEquipment;

    public int getSupplyUnits() {
        return supplyUnits;
    }

    public void addSupplyUnits(int units) {
        // Negative units take supplies away, floored at zero: 3 plus -5 gives 0.
        supplyUnits = Math.max(0, supplyUnits + units);
    }

    public boolean suppliesEnchantedEquipment() {
        return enchantedEquipment;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("supplyUnits", supplyUnits);
        tag.putBoolean("enchanted", enchantedEquipment);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Missing keys load as 0 and false.
        supplyUnits = tag.getIntOr("supplyUnits", 0);
        enchantedEquipment = tag.getBooleanOr("enchanted", false);
    }
}
