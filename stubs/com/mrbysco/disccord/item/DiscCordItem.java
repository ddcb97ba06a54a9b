/* Stand-in of the disccord mod (not part of the mod): only what the mod recognises by class name. */
package com.mrbysco.disccord.item;

import net.minecraft.world.item.Item;

/** The disccord disc: a jukebox plays the track its link names. */
public class DiscCordItem extends Item {
    public DiscCordItem(Item.Properties properties) {
        super(properties);
    }
}
