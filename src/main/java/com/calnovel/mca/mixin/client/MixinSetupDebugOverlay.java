/*
 * Cancels the debug overlay's render-state extraction at its head while the destiny manager
 * reports setup in progress or a DestinyScreen is open, so no debug overlay state is prepared
 * during that flow.
 */
package com.calnovel.mca.mixin.client;

import com.calnovel.mca.MCAClient;
import com.calnovel.mca.client.gui.DestinyScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.DebugScreenOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DebugScreenOverlay.class)
public class MixinSetupDebugOverlay {
    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void mca$hideDebugOverlayDuringSetup(CallbackInfo callback) {
        // Either condition alone is enough; the screen test also catches a DestinyScreen shown
        // while isSettingUp is false.
        if (MCAClient.getDestinyManager().isSettingUp() || Minecraft.getInstance().gui.screen() instanceof DestinyScreen) {
            callback.cancel();
        }
    }
}
