/*
 * Records farmland positions that a fall tramples, on server levels only, so FarmRepairs can later
 * bring those spots back into use.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.server.FarmRepairs;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Farmland trampled to dirt by a fall is remembered, so farmers can till it again. */
@Mixin(FarmBlock.class)
abstract class MixinFarmBlock {
    /**
     * The hook sits at the turnToDirt call inside fallOn, so it fires only when the fall really
     * tramples the block, just before the block becomes dirt.
     */
    @Inject(method = "fallOn", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/FarmBlock;turnToDirt(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)V"))
    private void mca$rememberTrampled(Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance, CallbackInfo ci) {
        // Client-side falls are ignored, so only the server level keeps the record.
        if (level instanceof ServerLevel server) {
            FarmRepairs.trampled(server, pos);
        }
    }
}
