package com.calnovel.mca.mixin;

import com.calnovel.mca.entity.RaiderGolemAppearance;
import com.calnovel.mca.entity.ai.navigation.GolemSwimGoal;
import com.calnovel.mca.server.GolemDance;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Iron golems carry the grey raider look as synced entity data, saved with the golem, so clients
 * can copy it into the render state; the dance events start and stop a golem's dance.
 */
@Mixin(IronGolem.class)
abstract class MixinIronGolem implements RaiderGolemAppearance {
    /**
     * defineId hands out the next synced-data slot of IronGolem. Client and server load the same
     * mixin, so both sides number the slot alike.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> MCA$GREY_RAIDER = SynchedEntityData.defineId(IronGolem.class, EntityDataSerializers.BOOLEAN);

    /** In water the golem swims to its target or goal, or up, before any other goal moves it. */
    @Inject(method = "registerGoals", at = @At("TAIL"))
    private void mca$swimGoal(CallbackInfo ci) {
        ((IronGolem) (Object) this).goalSelector.addGoal(0, new GolemSwimGoal((IronGolem) (Object) this));
    }

    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void mca$defineGreyRaider(SynchedEntityData.Builder builder, CallbackInfo ci) {
        // Every golem gets the slot with false, so the get and set below always find it defined.
        builder.define(MCA$GREY_RAIDER, false);
    }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void mca$saveGreyRaider(ValueOutput output, CallbackInfo ci) {
        // This save key must stay the same as the one read on load.
        output.putBoolean("McaGreyRaider", mca$isGreyRaider());
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void mca$loadGreyRaider(ValueInput input, CallbackInfo ci) {
        // A save written without the key loads as an ordinary golem.
        mca$setGreyRaider(input.getBooleanOr("McaGreyRaider", false));
    }

    @Inject(method = "handleEntityEvent", at = @At("HEAD"), cancellable = true)
    private void mca$danceEvent(byte id, CallbackInfo ci) {
        // Only the two dance event ids are taken. Cancelling keeps vanilla's handler from seeing
        // them, and every other id passes through unchanged.
        if (id == -124 || id == -125) {
            GolemDance.event((IronGolem) (Object) this, id);
            ci.cancel();
        }
    }

    @Override
    public boolean mca$isGreyRaider() {
        return ((IronGolem) (Object) this).getEntityData().get(MCA$GREY_RAIDER);
    }

    @Override
    public void mca$setGreyRaider(boolean greyRaider) {
        ((IronGolem) (Object) this).getEntityData().set(MCA$GREY_RAIDER, greyRaider);
    }
}
