/*
 * Runs after each trident tick. On the server, it discards a trident tagged mca_archer_trident
 * once that trident is in no-physics mode, owned by an MCA villager, and close to that villager's
 * eyes.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.world.entity.projectile.arrow.ThrownTrident;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Removes a returning archer trident once it has reached its villager owner.
 */
@Mixin(ThrownTrident.class)
public class MixinThrownTrident {
    @Inject(method = "tick()V", at = @At("TAIL"))
    private void mca$finishLoyaltyReturn(CallbackInfo callback) {
        ThrownTrident trident = (ThrownTrident) (Object) this;
        // isNoPhysics holds while a loyalty trident flies back, so a trident that is stuck or
        // still flying out is left alone.
        if (!trident.level().isClientSide()
                && trident.entityTags().contains("mca_archer_trident")
                && trident.isNoPhysics()
                && trident.getOwner() instanceof VillagerEntityMCA owner
                && trident.position().distanceToSqr(owner.getEyePosition()) < 2.25D) {
            trident.discard();
        }
    }
}
