/*
 * Before vanilla disables blocking, an MCA villager user is told how long its combat shield stays
 * unusable. The tick count comes from the component's own seconds-to-ticks conversion.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlocksAttacks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records the shield cooldown on MCA villagers whenever their blocking gets disabled.
 */
@Mixin(BlocksAttacks.class)
public abstract class MixinBlocksAttacks {
    /**
     * This is a shadowed private helper that turns seconds into ticks. Its body never runs,
     * because Mixin binds calls to the target's real method.
     */
    @Shadow
    private int disableBlockingForTicks(float seconds) {
        throw new AssertionError();
    }

    @Inject(method = "disable", at = @At("HEAD"))
    private void mca$rememberNpcShieldCooldown(ServerLevel world, LivingEntity user, float disableTime, ItemStack shield, CallbackInfo callback) {
        // Other users get only vanilla behaviour.
        if (user instanceof VillagerEntityMCA person) {
            person.disableCombatShield(this.disableBlockingForTicks(disableTime));
        }
    }
}
