/*
 * Runs in the fight activity. The start check picks and checks the target and writes it to
 * ATTACK_TARGET; since canStillUse repeats that check, the target is chosen again on every tick
 * the task runs. Each tick then either walks toward a target that is out of reach or out of sight,
 * or drops that walk and attacks once its cooldown has passed. The walk target it set and the time
 * of the next attack are kept in fields between ticks.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.GunCompatibility;
import com.calnovel.mca.entity.ai.MeleeAttack;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.entity.ai.RangedWeaponHelper;
import com.calnovel.mca.entity.ai.brain.VillagerTasksMCA;
import com.calnovel.mca.server.TacticalCommands;
import com.calnovel.mca.server.VillageWarfare;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;

/**
 * Fights the attack target (a guard takes its nearest guard enemy): melee in reach, bows and
 * crossbows within 15 blocks with sight. Tridents and guns have their own tasks; war fighters are
 * left to VillageWarfare.
 */
public final class GuardAttackTask extends Behavior<VillagerEntityMCA> {
    /**
     * Squared, so it can be compared with distanceToSqr without a square root: 15 blocks is 225.
     */
    private static final double RANGED_REACH_SQUARED = 15.0 * 15.0;
    /**
     * 32 blocks squared is 1024; a target beyond it is dropped in target().
     */
    private static final double LEASH_SQUARED = 32.0 * 32.0;

    /**
     * The exact WalkTarget object this task stored, so release() can tell whether another task has
     * replaced it since.
     */
    private WalkTarget route;
    /**
     * Game time before which no new attack is made. It is not reset in start, so a fight that
     * begins right after another still waits out the old cooldown.
     */
    private long readyAt;

    public GuardAttackTask() {
        // No memory requirements, since target() does its own checks; the run is stopped after
        // 1200 ticks at most and may start again.
        super(Map.of(), 1200);
    }

    /**
     * The attack target while it stays valid, in pursuit and within 32 blocks (else it is
     * dropped); with none, a guard takes the nearest guard enemy it may pursue.
     */
    private static LivingEntity target(VillagerEntityMCA villager) {
        LivingEntity target = villager.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (target != null && !(RangedWeaponHelper.isValidAttackTarget(villager, target)
                && villager.distanceToSqr(target) <= LEASH_SQUARED && VillagerTasksMCA.canPursueFromVillage(villager, target))) {
            // Erasing the memory matters beyond this task: updateActivity leaves FIGHT only once
            // ATTACK_TARGET is gone, and FollowPlayerTask runs only while it is absent.
            villager.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            target = null;
        }
        if (target == null && villager.isGuard()) {
            target = villager.getBrain().getMemory(MemoryModuleTypeMCA.NEAREST_GUARD_ENEMY)
                    .filter(enemy -> RangedWeaponHelper.isValidAttackTarget(villager, enemy) && VillagerTasksMCA.canPursueFromVillage(villager, enemy))
                    .orElse(null);
            if (target != null) {
                // Stored so that tick(), which reads only the memory, and updateActivity both see
                // the chosen enemy.
                villager.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, target);
            }
        }
        return target;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel world, VillagerEntityMCA villager) {
        // Not a pure check: target() may erase or set ATTACK_TARGET as it runs.
        return !VillageWarfare.isFighting(villager) && !villager.isSleeping() && target(villager) != null;
    }

    /**
     * Each fight opens with a battle cry (which may drop an anvil on the target); a gun supplied
     * in the inventory is taken in hand.
     */
    @Override
    protected void start(ServerLevel world, VillagerEntityMCA villager, long time) {
        TacticalCommands.shout(villager);
        GunCompatibility.equipSupplied(villager);
    }

    @Override
    protected boolean canStillUse(ServerLevel world, VillagerEntityMCA villager, long time) {
        return checkExtraStartConditions(world, villager);
    }

    @Override
    protected void tick(ServerLevel world, VillagerEntityMCA villager, long time) {
        // Set by target() during the canStillUse check earlier in the same tick.
        LivingEntity target = villager.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (target == null) {
            return;
        }
        villager.setTarget(target);
        BehaviorUtils.lookAtEntity(villager, target);
        // A null hand means no ranged weapon was found, so the empty stack leads to melee below.
        InteractionHand hand = RangedWeaponHelper.getWeaponHoldingHand(villager);
        ItemStack weapon = hand == null ? ItemStack.EMPTY : villager.getItemInHand(hand);
        // Tridents and guns are left to TridentAttackTask and GunAttackTask, which sit in the same
        // FIGHT activity.
        if (weapon.is(Items.TRIDENT) || GunCompatibility.isGun(weapon)) {
            return;
        }
        boolean ranged = !weapon.isEmpty();
        // Example: with a bow at 20 blocks, 400 is more than 225, so it walks in; closeness 0 lets
        // it come right up to the target.
        if (ranged ? villager.distanceToSqr(target) > RANGED_REACH_SQUARED || !villager.hasLineOfSight(target) : !MeleeAttack.canHit(villager, target)) {
            route = new WalkTarget(new EntityTracker(target, false), 0.7f, 0);
            villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET, route);
            return;
        }
        // In reach, so its own walk target is dropped and it stands to attack.
        release(villager);
        if (time < readyAt) {
            return;
        }
        if (ranged) {
            villager.performRangedAttack(target, 1.0f);
            // 30 ticks between shots, 20 between melee swings.
            readyAt = time + 30;
        } else {
            villager.swing(villager.getDominantHand(), SwingAnimation.DEFAULT);
            villager.doHurtTarget(world, target);
            readyAt = time + 20;
        }
    }

    @Override
    protected void stop(ServerLevel world, VillagerEntityMCA villager, long time) {
        release(villager);
        villager.setTarget(null);
    }

    /** Drops the walk target only while it is still this task's own. */
    private void release(VillagerEntityMCA villager) {
        // Compared by identity, so a walk target set by another task is left alone.
        if (route != null && villager.getBrain().getMemory(MemoryModuleType.WALK_TARGET).orElse(null) == route) {
            villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            villager.getNavigation().stop();
        }
        route = null;
    }
}
