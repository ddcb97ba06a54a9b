/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.core;

public interface HolderLookup {
    /** Access to the registries while reading or writing data. */
    interface Provider {
    }
}
