package com.calnovel.mca.mixin.client;

import com.calnovel.mca.Config;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Force the creative tab cache to rebuild whenever the corpse config toggles.
 * Without this, vanilla caches the ItemDisplayParameters from the last scan,
 * so re-enabling/disabling corpses in config wouldn't show up in the tab.
 */
@Mixin(CreativeModeTabs.class)
public abstract class MixinCorpseCreativeTabs {
    /**
     * Null means no rebuild has been seen yet, so the first call always clears the cache.
     */
    @Unique
    private static Boolean mca$lastCorpsesEnabled = null;

    @Inject(method = "tryRebuildTabContents", at = @At("HEAD"))
    private static void mca$refreshCorpseItems(CallbackInfoReturnable<Boolean> cir) {
        // Read on every call so a config change is noticed on the next rebuild attempt.
        boolean enabled = Config.getInstance().enableCorpses;
        if (mca$lastCorpsesEnabled == null || mca$lastCorpsesEnabled != enabled) {
            // Clearing the cached parameters forces vanilla to rebuild the tab contents on this
            // call.
            CACHED_PARAMETERS = null;
            mca$lastCorpsesEnabled = enabled;
        }
    }

    @Shadow
    private static CreativeModeTab.ItemDisplayParameters CACHED_PARAMETERS;
}
