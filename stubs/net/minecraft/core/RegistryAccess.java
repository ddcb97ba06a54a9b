/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    /**
     * Unlike the game's EMPTY, whose lookups all fail, this one reaches the shared registries.
     */
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
