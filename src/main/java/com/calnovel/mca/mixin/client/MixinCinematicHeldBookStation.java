/*
 * Lets the compat handler intercept clicks and key presses on another mod's held-book station.
 * @Pseudo lets the game load without that mod, and remap=false keeps the target names exactly as
 * written.
 */
package com.calnovel.mca.mixin.client;

import com.calnovel.mca.client.compat.CinematicHeldBookCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "dev.dyslexic.cinematic.client.HeldBookStation", remap = false)
public abstract class MixinCinematicHeldBookStation {
    @Inject(method = "click", at = @At("HEAD"), cancellable = true, remap = false)
    private void mca$onHeldBookClick(int button, boolean down, CallbackInfo ci) {
        // A true result cancels the station's own click handling.
        if (CinematicHeldBookCompat.handleClick(this, button, down)) {
            ci.cancel();
        }
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true, remap = false)
    private void mca$onHeldBookKeyPressed(int key, CallbackInfoReturnable<Boolean> cir) {
        if (CinematicHeldBookCompat.handleKeyPressed(this, key)) {
            // Reporting true marks the key as handled and skips the station's own code.
            cir.setReturnValue(true);
        }
    }
}
