/*
 * Runs at the head of every server-side use of an item on a block. A normal click passes the
 * clicked position to PlayerBedClaims.claim and lets vanilla continue. A sneaking click only ever
 * attempts a release.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.server.world.data.PlayerBedClaims;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Claims the bed a player uses. Sneaking with an empty main hand releases an existing
 * claim instead.
 */
@Mixin(ServerPlayerGameMode.class)
abstract class MixinPlayerBedClaim {
    @Inject(method = "useItemOn", at = @At("HEAD"), cancellable = true)
    private void mca$claimHomeBed(ServerPlayer player, Level level, ItemStack stack,
                                   InteractionHand hand, BlockHitResult hit,
                                   CallbackInfoReturnable<InteractionResult> callback) {
        // PlayerBedClaims works with a ServerLevel, so any other level returns at once and leaves
        // vanilla untouched.
        if (!(level instanceof ServerLevel world)) {
            return;
        }

        // While sneaking, nothing is claimed. Vanilla is cancelled only when release reports that
        // a claim was removed, so other sneak-clicks keep their normal effect.
        if (player.isSecondaryUseActive()) {
            if (hand == InteractionHand.MAIN_HAND && stack.isEmpty()
                    && PlayerBedClaims.release(player, world, hit.getBlockPos())) {
                player.sendOverlayMessage(Component.translatable("mca.bed.reservation_released"));
                callback.setReturnValue(InteractionResult.SUCCESS);
            }
            return;
        }

        // claim is called for whatever block was clicked, and its result is ignored. No return
        // value is set, so the block's normal use still runs afterwards.
        PlayerBedClaims.claim(player, world, hit.getBlockPos());
    }
}
