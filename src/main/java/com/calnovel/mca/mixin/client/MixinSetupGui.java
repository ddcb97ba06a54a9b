/*
 * Cancels the world HUD's render-state extraction under the same two conditions as the debug
 * overlay hook, hiding the HUD during destiny setup.
 */
package com.calnovel.mca.mixin.client;

import com.calnovel.mca.MCAClient;
import com.calnovel.mca.client.gui.DestinyScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public class MixinSetupGui {
    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void mca$hideWorldHudDuringSetup(CallbackInfo callback) {
        // The check runs on every extraction, so the HUD comes back as soon as both conditions
        // clear.
        if (MCAClient.getDestinyManager().isSettingUp() || Minecraft.getInstance().gui.screen() instanceof DestinyScreen) {
            callback.cancel();
        }
    }
}
