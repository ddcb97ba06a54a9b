/*
 * Keeps village playback copies of discs locked inside a jukebox and clears them once they fall
 * silent. A playback copy, as judged by VillageMusic, cannot be popped out, split out or taken by
 * a container. It is also emptied when the jukebox is about to be removed. On the server, each
 * tick counts silence in the added mca$silentTicks field and empties the jukebox after 60 silent
 * ticks, skipping discs that DiscCordMusic recognizes.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.compat.DiscCordMusic;
import com.calnovel.mca.server.VillageMusic;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(JukeboxBlockEntity.class)
abstract class MixinVillageMusicJukebox {
    /**
     * A per-jukebox counter added by the mixin. Nothing here saves it, so it starts at 0 again
     * whenever the block entity is recreated.
     */
    @Unique
    private int mca$silentTicks;

    @Inject(method = "popOutTheItem", at = @At("HEAD"), cancellable = true)
    private void mca$lockPlayback(CallbackInfo ci) {
        // Cancelling skips the whole pop-out, so the copy stays in the jukebox.
        if (VillageMusic.isPlaybackCopy(((JukeboxBlockEntity) (Object) this).getTheItem())) {
            ci.cancel();
        }
    }

    @Inject(method = "splitTheItem", at = @At("HEAD"), cancellable = true)
    private void mca$noPlaybackExtraction(int amount, CallbackInfoReturnable<ItemStack> result) {
        if (VillageMusic.isPlaybackCopy(((JukeboxBlockEntity) (Object) this).getTheItem())) {
            // An empty stack means nothing was split off, and the stored item stays.
            result.setReturnValue(ItemStack.EMPTY);
        }
    }

    @Inject(method = "canTakeItem", at = @At("HEAD"), cancellable = true)
    private void mca$noHopperCopy(Container container, int slot, ItemStack stack,
                                   CallbackInfoReturnable<Boolean> result) {
        // Checks the offered stack rather than the stored one. Returning false stops containers
        // such as hoppers from pulling the copy out.
        if (VillageMusic.isPlaybackCopy(stack)) {
            result.setReturnValue(false);
        }
    }

    @Inject(method = "preRemoveSideEffects", at = @At("HEAD"))
    private void mca$discardBrokenPlayback(BlockPos pos, BlockState state, CallbackInfo ci) {
        JukeboxBlockEntity jukebox = (JukeboxBlockEntity) (Object) this;
        // Emptying the slot before the removal side effects run keeps the copy from being dropped
        // as an item.
        if (VillageMusic.isPlaybackCopy(jukebox.getTheItem())) {
            jukebox.setTheItem(ItemStack.EMPTY);
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private static void mca$cleanupAfterSilence(Level level, BlockPos pos, BlockState state,
                                                  JukeboxBlockEntity jukebox, CallbackInfo ci) {
        // For a DiscCordMusic disc, the counter is left exactly as it was.
        if (level.isClientSide() || DiscCordMusic.isDisc(jukebox.getTheItem())) {
            return;
        }

        // A playback copy is removed after it has been silent for 60 ticks
        MixinVillageMusicJukebox accessor = (MixinVillageMusicJukebox) (Object) jukebox;
        // The counter resets whenever there is no copy or the song is still playing, so only
        // consecutive silent ticks count. For example, a copy silent for 59 ticks that starts
        // playing again restarts at 0.
        if (!VillageMusic.isPlaybackCopy(jukebox.getTheItem()) || jukebox.getSongPlayer().isPlaying()) {
            accessor.mca$silentTicks = 0;
        } else if (++accessor.mca$silentTicks >= 60) {
            jukebox.setTheItem(ItemStack.EMPTY);
            accessor.mca$silentTicks = 0;
        }
    }
}
