/*
 * Makes ItemStack.isEmpty report corpse and plastic stacks as empty while the enableCorpses config
 * flag is off. It also zeroes their count so the stack really is empty from then on.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.Config;
import com.calnovel.mca.item.CorpseItem;
import com.calnovel.mca.item.PlasticItem;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Implements removal of corpse and plastic items when corpses are disabled in config
 */
@Mixin(ItemStack.class)
public abstract class MixinCorpseItems {
    @Shadow @Final private Holder<Item> item;

    @Shadow
    private int count;

    @Inject(
            method = "isEmpty",
            at = @At("HEAD"),
            cancellable = true
    )
    private void mca$removeDisabledCorpseItems(CallbackInfoReturnable<Boolean> callback) {
        // Stacks that are already empty, or that have no item holder, skip the item lookup.
        if(count > 0 && item != null) {
            Item value = item.value();
            if ((value instanceof CorpseItem || value instanceof PlasticItem) && !Config.getInstance().enableCorpses) {
                // Zeroing the count makes later reads of the stack agree with the forced true
                // result, even if isEmpty is not called again.
                count = 0;
                callback.setReturnValue(true);
            }
        }
    }
}
