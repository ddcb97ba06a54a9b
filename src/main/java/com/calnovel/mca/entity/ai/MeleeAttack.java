package com.calnovel.mca.entity.ai;

import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.world.entity.LivingEntity;

/** Melee reach for villagers. */
public final class MeleeAttack {
    private MeleeAttack() {
    }

    /**
     * A hit lands when the target is alive, in the villager's melee reach (its box grown by its
     * width) and in sight.
     */
    public static boolean canHit(VillagerEntityMCA villager, LivingEntity target) {
        // A null target gives false before anything is read, and a target in another level never
        // counts.
        return target != null && target.isAlive() && target.level() == villager.level()
                && villager.isWithinMeleeAttackRange(target) && villager.getSensing().hasLineOfSight(target);
    }
}
