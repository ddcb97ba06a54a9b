package com.calnovel.mca.mixin;

import com.calnovel.mca.server.BabyTragedy;
import com.calnovel.mca.server.Corpses;
import com.calnovel.mca.server.DeathDropRecovery;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Items on the ground: corpses never despawn and are tracked, a dead villager's drops go back to it
 * once it lives again (and merge only with its own), and a baby destroyed on the ground is mourned.
 */
@Mixin(ItemEntity.class)
abstract class MixinItemEntity {
    @Inject(method = "tick", at = @At("TAIL"))
    private void mca$tick(CallbackInfo ci) {
        ItemEntity self = (ItemEntity) (Object) this;
        // The corpse tick may already have removed the item.
        if (!self.isRemoved()) {
            Corpses.tickItem(self);
        }
        // This check is repeated so that death-drop recovery only ever sees items still in the
        // world.
        if (!self.isRemoved()) {
            DeathDropRecovery.tick(self);
        }
    }

    @Inject(method = "tryToMerge", at = @At("HEAD"), cancellable = true)
    private void mca$mergeOnlyByOwner(ItemEntity other, CallbackInfo ci) {
        // Cancelling at HEAD stops this pair from merging. Where merging is allowed, vanilla's own
        // merge rules still apply.
        if (!DeathDropRecovery.mayMerge((ItemEntity) (Object) this, other)) {
            ci.cancel();
        }
    }

    @Inject(method = "hurtServer", at = @At("RETURN"))
    private void mca$destroyed(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // The hit must both have landed and removed the item. A hit that only damaged the stack is
        // ignored.
        if (cir.getReturnValueZ() && ((ItemEntity) (Object) this).isRemoved()) {
            BabyTragedy.onBabyItemDestroyed((ItemEntity) (Object) this);
        }
    }
}
