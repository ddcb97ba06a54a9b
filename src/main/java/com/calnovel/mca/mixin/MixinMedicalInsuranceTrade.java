/*
 * Follows one take from a merchant result slot in two steps. The head of onTake records whether
 * the active offer's result is a medical insurance policy. The tail of the same call hands the
 * player and the taken stack to MedicalInsurance.consumePreview. The unique flag carries the
 * head-time check across the vanilla body and is reset at the tail, so it never leaks into a later
 * take.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.server.MedicalInsurance;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantContainer;
import net.minecraft.world.inventory.MerchantResultSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MerchantResultSlot.class)
public class MixinMedicalInsuranceTrade {
    @Shadow
    private @Final MerchantContainer slots;

    @Unique
    private boolean mca$servicePurchase;

    @Inject(method = "onTake", at = @At("HEAD"))
    private void mca$rememberService(Player player, ItemStack carried, CallbackInfo ci) {
        MerchantOffer offer = this.slots.getActiveOffer();
        // A missing active offer counts as an ordinary trade.
        this.mca$servicePurchase = offer != null && MedicalInsurance.isPolicy(offer.getResult());
    }

    @Inject(method = "onTake", at = @At("TAIL"))
    private void mca$consumeServicePreview(Player player, ItemStack carried, CallbackInfo ci) {
        if (this.mca$servicePurchase) {
            MedicalInsurance.consumePreview(player, carried);
        }
        this.mca$servicePurchase = false;
    }
}
