/*
 * Reads and sets a hidden flag on the HUD through a mixin accessor; any object not carrying that
 * accessor fails the cast with an exception.
 */
package com.calnovel.mca.util;

import com.calnovel.mca.mixin.client.MixinHudAccessor;

public final class McaHudVisibility {
    private McaHudVisibility() {
    }

    public static boolean isHidden(Object hud) {
        return ((MixinHudAccessor) hud).mca$isHidden();
    }

    public static void setHidden(Object hud, boolean hidden) {
        ((MixinHudAccessor) hud).mca$setHidden(hidden);
    }
}
