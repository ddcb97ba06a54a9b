/*
 * Runs TacticalCommands.tickAnvil at the start of every display entity's tick, before vanilla's
 * tick logic.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.server.TacticalCommands;

import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Display.class)
abstract class MixinDisplay {
    @Inject(method = "tick()V", at = @At("HEAD"))
    private void mca$removeTacticalAnvil(CallbackInfo callback) {
        // The cast through Object is needed because the mixin class is not an Entity at compile
        // time.
        TacticalCommands.tickAnvil((Entity) (Object) this);
    }
}
