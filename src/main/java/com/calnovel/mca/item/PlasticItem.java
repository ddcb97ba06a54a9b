package com.calnovel.mca.item;

import net.minecraft.world.item.Item;

/**
 * A plain item with no behaviour beyond the base Item.
 */
public final class PlasticItem extends Item {
    public PlasticItem(Item.Properties properties) {
        super(properties);
    }
}
