/*
 * Runs at the head of the wall torch's shape update, which the game calls when a neighbouring
 * block changes, and can answer with a different block state in place of the vanilla result.
 * Setting a return value on this cancellable hook skips the vanilla code entirely. When any test
 * fails, the method returns without touching the callback, so the vanilla update proceeds.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.block.UnderwaterWallTorchBlock;
import com.calnovel.mca.registry.BlocksMCA;
import com.calnovel.mca.server.UnderwaterVillageSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Swaps a lit wall torch for an under-water wall torch — but only while it is
 * submerged AND part of an under-water village. Torches anywhere else behave
 * exactly like vanilla.
 */
@Mixin(WallTorchBlock.class)
abstract class MixinWallTorch {

    @Inject(method = "updateShape", at = @At("HEAD"), cancellable = true)
    private void mca$convertToUnderwaterWallTorch(BlockState state, LevelReader levelReader, ScheduledTickAccess scheduledTickAccess, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource randomSource, CallbackInfoReturnable<BlockState> cir) {
        // The exact-block test keeps other blocks built on WallTorchBlock unconverted. The Level
        // pattern match skips readers that are not a Level, since the village lookup is given a
        // Level.
        if (state.is(Blocks.WALL_TORCH) && levelReader instanceof Level level && level.isWaterAt(pos) && UnderwaterVillageSupport.isAroundUnderwaterVillage(level, pos)) {
            // FACING is copied so the new torch stays on the same wall. WATERLOGGED is set true
            // because isWaterAt has just confirmed water at this position.
            cir.setReturnValue(BlocksMCA.UNDERWATER_WALL_TORCH.defaultBlockState().setValue(UnderwaterWallTorchBlock.FACING, state.getValue(WallTorchBlock.FACING)).setValue(UnderwaterWallTorchBlock.WATERLOGGED, true));
        }
    }
}
