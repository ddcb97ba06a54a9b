/*
 * Hooks two points of a Piglin's zombification: the conversion itself, where OverworldPiglins
 * records the type first, and the isConverting query. A vanilla false may be turned into true by
 * rotsInSift. A vanilla true on the server may be turned into false by apple immunity or, for
 * residents, by a cached warmth check. The two unique fields hold that cache on each Piglin, so
 * the world is not sampled on every query.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.server.OverworldPiglins;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps resident or apple-protected Piglins from zombifying while warm, lets others rot where
 * MCA says so, and records the Piglin's type before it zombifies.
 */
@Mixin(AbstractPiglin.class)
abstract class MixinAbstractPiglin {
    /**
     * Starting at the minimum long makes the first query always run a heat check, whatever the
     * game time.
     */
    @Unique
    private long mca$nextHeatCheck = Long.MIN_VALUE;
    @Unique
    private boolean mca$warm;

    @Shadow
    protected abstract boolean isImmuneToZombification();

    @Inject(method = "finishConversion", at = @At("HEAD"))
    private void mca$rememberZombifiedType(ServerLevel world, CallbackInfo callback) {
        OverworldPiglins.rememberZombifiedType((AbstractPiglin) (Object) this);
    }

    @Inject(method = "isConverting", at = @At("RETURN"), cancellable = true)
    private void mca$heatPreventsZombification(CallbackInfoReturnable<Boolean> callback) {
        AbstractPiglin piglin = (AbstractPiglin) (Object) this;
        if (!callback.getReturnValue()) {
            // Only AI-driven Piglins without vanilla immunity are forced to convert here.
            if (!piglin.isNoAi() && !isImmuneToZombification() && OverworldPiglins.rotsInSift(piglin)) {
                callback.setReturnValue(true);
            }
            return;
        }
        if (!(piglin.level() instanceof ServerLevel world)) {
            return;
        }
        if (OverworldPiglins.hasAppleImmunity(piglin)) {
            callback.setReturnValue(false);
            return;
        }
        if (!OverworldPiglins.resident(piglin)) {
            return;
        }
        // Warmth is sampled at most once per 40 ticks; a check at game time 100 reuses its result
        // until 140.
        if (world.getGameTime() >= mca$nextHeatCheck) {
            mca$warm = OverworldPiglins.warm(world, piglin);
            mca$nextHeatCheck = world.getGameTime() + 40L;
        }
        if (mca$warm) {
            callback.setReturnValue(false);
        }
    }

}
