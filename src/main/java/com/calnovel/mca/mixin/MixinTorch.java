/*
 * Hooks the torch block's shape update, which runs when a neighbor changes. The update returns a
 * waterlogged underwater torch only when all of these hold: the block is the plain torch, the
 * reader is a real Level, there is water at the torch's position, and UnderwaterVillageSupport
 * reports an underwater village around it. Otherwise the vanilla shape update runs.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.block.UnderwaterTorchBlock;
import com.calnovel.mca.registry.BlocksMCA;
import com.calnovel.mca.server.UnderwaterVillageSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseTorchBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Turns a submerged vanilla torch near an underwater village into a waterlogged underwater torch.
 */
@Mixin(BaseTorchBlock.class)
abstract class MixinTorch {
    @Inject(method = "updateShape", at = @At("HEAD"), cancellable = true)
    private void mca$convertToUnderwaterTorch(
            BlockState state, LevelReader reader, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState,
            RandomSource random, CallbackInfoReturnable<BlockState> callback
    ) {
        // Wall torches share BaseTorchBlock but fail the Blocks.TORCH test, so they are not
        // converted. A reader that is not a Level also leaves vanilla in charge.
        if (!state.is(Blocks.TORCH) || !(reader instanceof Level level)
                || !level.isWaterAt(pos)
                || !UnderwaterVillageSupport.isAroundUnderwaterVillage(level, pos)) {
            return;
        }

        // The new state does not copy the old state's properties. Only WATERLOGGED is set, and
        // every other property takes its default.
        callback.setReturnValue(
                BlocksMCA.UNDERWATER_TORCH.defaultBlockState()
                        .setValue(UnderwaterTorchBlock.WATERLOGGED, true)
        );
    }
}
