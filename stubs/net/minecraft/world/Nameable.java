/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world;

import net.minecraft.network.chat.Component;

/** Something with a name, possibly a custom one. */
public interface Nameable {
    Component getName();

    default boolean hasCustomName() {
        return getCustomName() != null;
    }

    default Component getDisplayName() {
        return getName();
    }

    default Component getCustomName() {
        return null;
    }
}
