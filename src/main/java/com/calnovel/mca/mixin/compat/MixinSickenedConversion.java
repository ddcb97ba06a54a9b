/*
 * When the optional mod's death-conversion handler is present, villager-like victims are routed to
 * this mod's own sickness logic. @Pseudo lets the mixin target a class that may be absent, and
 * remap is off because the target is not a Minecraft class.
 */
package com.calnovel.mca.mixin.compat;

import com.calnovel.mca.compat.SickenedCompat;
import com.calnovel.mca.entity.VillagerLike;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.calnovel.sickenedmobs.server.SickenedConversion", remap = false)
public abstract class MixinSickenedConversion {
    @Inject(method = "onEntityDeath", at = @At("HEAD"), cancellable = true, remap = false)
    private static void mca$ownSicknessConversion(LivingEntity victim, DamageSource source, CallbackInfoReturnable<Boolean> cir) {
        // When compat is disabled or the victim is any other entity, the original handler runs
        // unchanged.
        if (SickenedCompat.enabled() && victim instanceof VillagerLike) {
            // Setting a return value at HEAD cancels the original method, so its own conversion
            // never runs for these victims and callers get SickenedCompat.onDeath's result
            // instead.
            cir.setReturnValue(SickenedCompat.onDeath(victim, source));
        }
    }
}
