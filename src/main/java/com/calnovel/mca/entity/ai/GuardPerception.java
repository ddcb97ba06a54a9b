/*
 * Non-guards can always locate a target. A guard cannot while blinded, and cannot locate a player
 * who is invisible or has the invisibility effect, though non-player targets stay visible to it.
 */
package com.calnovel.mca.entity.ai;

import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class GuardPerception {
    private GuardPerception() {}

    public static boolean canLocate(VillagerEntityMCA guard, LivingEntity target) {
        return !guard.isGuard() || (
                !guard.hasEffect(MobEffects.BLINDNESS) &&
                (!(target instanceof Player) || !target.isInvisible() && !target.hasEffect(MobEffects.INVISIBILITY)));
    }
}
