/*
 * Reads and writes the HUD's private isHidden flag; both methods bind to that same field by name.
 */
package com.calnovel.mca.mixin.client;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.client.gui.Hud")
public interface MixinHudAccessor {
    @Accessor("isHidden")
    boolean mca$isHidden();

    @Accessor("isHidden")
    void mca$setHidden(boolean hidden);
}
