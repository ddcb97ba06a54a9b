package com.calnovel.mca.mixin;

import com.calnovel.mca.MCA;
import com.calnovel.mca.server.FirefighterSearch;
import com.calnovel.mca.server.GraveFlowers;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Runs the mod's per-level work after each level tick, and tells it of block changes. */
@Mixin(ServerLevel.class)
public abstract class MixinServerLevel {
    @Inject(method = "tick", at = @At("TAIL"))
    private void mca$onTick(BooleanSupplier hasTime, CallbackInfo ci) {
        // Runs after the level's own tick has finished.
        MCA.onLevelTick((ServerLevel) (Object) this);
    }

    /**
     * Firefighters keep an index of the fires that blocks changing start and put out; a grave
     * forgets a flower that is gone.
     */
    @Inject(method = "onBlockStateChange", at = @At("TAIL"))
    private void mca$onBlockChange(BlockPos pos, BlockState oldState, BlockState newState, CallbackInfo ci) {
        // This runs on every block state change in the level. Each handler gets only the position
        // and the new state.
        FirefighterSearch.changed((ServerLevel) (Object) this, pos, newState);
        GraveFlowers.changed((ServerLevel) (Object) this, pos, newState);
    }
}
