/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** Brain melee: walk to the remembered attack target and hit it in reach, then cool down. */
public final class MeleeAttack {
    private MeleeAttack() {
    }

    /**
     * Minecraft splits this: chasing and dropping invalid targets are separate behaviors.
     */
    public static void tick(ServerLevel level, Mob mob, double speed, int cooldown) {
        LivingEntity target = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (target == null) {
            return;
        }
        if (!target.isAlive() || target.level() != level || !mob.canAttack(target)) {
            mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            return;
        }
        mob.getLookControl().setLookAt(target);
        if (!mob.isWithinMeleeAttackRange(target)) {
            mob.getNavigation().moveTo(target, speed);
        } else if (!mob.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_COOLING_DOWN) && mob.hasLineOfSight(target)) {
            mob.getNavigation().stop();
            mob.swing(InteractionHand.MAIN_HAND);
            mob.doHurtTarget(level, target);
            mob.getBrain().setMemoryWithExpiry(MemoryModuleType.ATTACK_COOLING_DOWN, true, cooldown);
        }
    }
}
