package com.calnovel.mca.item;

import net.minecraft.world.item.Item;

/**
 * A profession spawn egg fixed to the profession id "mca:pillager".
 */
public final class PillagerSpawnEggItem extends ProfessionSpawnEggItem {
    public PillagerSpawnEggItem(Item.Properties properties) {
        super(properties, "mca:pillager");
    }
}
