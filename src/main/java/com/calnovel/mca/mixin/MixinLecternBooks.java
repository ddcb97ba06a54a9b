/*
 * On the server, runs at the start of LecternBlock.tryPlaceBook and calls prepareLectern on an
 * ExtendedWrittenBookItem that is about to go onto an empty lectern. It runs before vanilla
 * placement continues and never cancels placement or changes its result.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.item.ExtendedWrittenBookItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LecternBlock.class)
public abstract class MixinLecternBooks {
    @Inject(method = "tryPlaceBook", at = @At("HEAD"))
    private static void mca$preparePages(LivingEntity source, Level level, BlockPos pos, BlockState state, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // The HAS_BOOK check skips lecterns that already hold a book, and the client side is
        // skipped entirely.
        if (!level.isClientSide() && !state.getValue(LecternBlock.HAS_BOOK) && stack.getItem() instanceof ExtendedWrittenBookItem book) {
            // Non-player living sources pass null as the player.
            book.prepareLectern(stack, source instanceof Player player ? player : null);
        }
    }
}
