/*
 * Makes a non-guard villager fight whatever FamilyDefense.target returns. While out of melee reach
 * it walks toward the attacker. Once MeleeAttack.canHit holds, it stops, faces the attacker and
 * strikes on a 20-tick cooldown. The route field remembers the walk target this behaviour set, so
 * stop clears only that one. The run lasts while a target exists and the villager is not a guard,
 * up to the duration given to the superclass.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.MeleeAttack;
import com.calnovel.mca.server.FamilyDefense;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.item.component.SwingAnimation;

public final class FamilyDefenseTask extends Behavior<VillagerEntityMCA> {
    private WalkTarget route;

    public FamilyDefenseTask() {
        // No memory preconditions; 200 is the run duration in ticks, after which the brain stops
        // the behaviour even if a target remains.
        super(Map.of(), 200);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel world, VillagerEntityMCA person) {
        return !person.isGuard() && FamilyDefense.target(person).isPresent();
    }

    @Override
    protected boolean canStillUse(ServerLevel world, VillagerEntityMCA person, long time) {
        return checkExtraStartConditions(world, person);
    }

    @Override
    protected void tick(ServerLevel world, VillagerEntityMCA person, long time) {
        // The target is looked up again each tick rather than cached, so a changed target is
        // followed; if none is left, the tick does nothing and canStillUse ends the run.
        LivingEntity attacker = FamilyDefense.target(person).orElse(null);
        if (attacker == null) {
            return;
        }

        if (!MeleeAttack.canHit(person, attacker)) {
            // The tracker follows the moving attacker at speed 0.7 with close-enough distance 0;
            // route must be the same object stored in the memory for stop to recognise it.
            route = new WalkTarget(new EntityTracker(attacker, false), 0.7f, 0);
            person.getBrain().setMemory(MemoryModuleType.WALK_TARGET, route);
            return;
        }

        // In range: drop our own walk target before attacking
        stop(world, person, time);
        BehaviorUtils.lookAtEntity(person, attacker);
        // The memory expires after 20 ticks, so there is at most one hit per second; the villager
        // keeps facing the attacker while waiting.
        if (person.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_COOLING_DOWN)) {
            return;
        }

        person.swing(person.getDominantHand(), SwingAnimation.DEFAULT);
        person.doHurtTarget(world, attacker);
        person.getBrain().setMemoryWithExpiry(MemoryModuleType.ATTACK_COOLING_DOWN, true, 20);
    }

    @Override
    protected void stop(ServerLevel world, VillagerEntityMCA person, long time) {
        // This is an identity comparison: WALK_TARGET is erased only if it is still the exact
        // object this behaviour set, so a walk target placed by another behaviour survives.
        if (route != null && person.getBrain().getMemoryInternal(MemoryModuleType.WALK_TARGET).orElse(null) == route) {
            person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            person.getNavigation().stop();
        }
        route = null;
    }
}
