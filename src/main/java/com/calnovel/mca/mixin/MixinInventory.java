/*
 * Before the player removes items from the selected slot, a baby item there is asked through
 * BabyItem.onDropped whether it may leave. A false answer makes the removal return an empty stack,
 * and the cancelled vanilla code takes nothing out.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.item.BabyItem;

import net.minecraft.world.Container;
import net.minecraft.world.Nameable;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Inventory.class)
abstract class MixinInventory implements Container, Nameable {
    /**
     * This is the shadowed owner of the inventory, which is passed to onDropped.
     */
    @Shadow
    @Final
    public Player player;

    @Inject(method = "removeFromSelected", at = @At("HEAD"), cancellable = true)
    public void mca$injectRemoveFromSelected(boolean dropEntireStack, CallbackInfoReturnable<ItemStack> info) {
        ItemStack stack = ((Inventory)(Object)this).getSelectedItem();
        // Any other item goes through vanilla removal unchanged.
        if(stack.getItem() instanceof BabyItem baby) {
            if(!baby.onDropped(stack, player)) {
                info.setReturnValue(ItemStack.EMPTY);
            }
        }
    }

}
