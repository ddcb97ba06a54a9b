package com.calnovel.mca.mixin;

import com.calnovel.mca.MCA;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Runs the mod's per-level work after each level tick. */
@Mixin(ServerLevel.class)
public abstract class MixinServerLevel {
    @Inject(method = "tick", at = @At("TAIL"))
    private void mca$onTick(BooleanSupplier hasTime, CallbackInfo ci) {
        MCA.onLevelTick((ServerLevel) (Object) this);
    }
}
