/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;

/** The creative tabs (every tab in the registry); their contents are cached per display parameters. */
public final class CreativeModeTabs {
    private static CreativeModeTab.ItemDisplayParameters CACHED_PARAMETERS;

    private CreativeModeTabs() {
    }

    /** Rebuilds every tab when the parameters changed since the last build (or the cache was cleared); true when rebuilt. */
    public static boolean tryRebuildTabContents(boolean hasPermissions, HolderLookup.Provider registries) {
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(hasPermissions, registries);
        if (parameters.equals(CACHED_PARAMETERS)) {
            return false;
        }
        CACHED_PARAMETERS = parameters;
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(parameters);
        }
        return true;
    }

    public static Iterable<CreativeModeTab> allTabs() {
        return BuiltInRegistries.CREATIVE_MODE_TAB;
    }
}
