/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item;

public class Item {
    @Override
    public String toString() {
        return String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(this));
    }
}
