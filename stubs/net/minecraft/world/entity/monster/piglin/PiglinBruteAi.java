/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.monster.piglin;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.behavior.MeleeAttack;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.NearestVisibleLivingEntities;
import net.minecraft.world.entity.player.Player;

/** The brute's fight rules: its anger target first, else any visible player, gold or not. */
public class PiglinBruteAi {
    protected PiglinBruteAi() {
    }

    /**
     * This picks or drops the target and runs the melee tick itself; in the game this call only
     * switches the brain between fight and idle activities.
     */
    public static void updateActivity(ServerLevel level, PiglinBrute brute) {
        Optional<LivingEntity> current = brute.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET);
        if (current.isPresent() && !isNearestValidAttackTarget(level, brute, current.get())) {
            brute.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        }
        if (!brute.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) {
            findNearestValidAttackTarget(level, brute).ifPresent(target -> brute.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, target));
        }
        MeleeAttack.tick(level, brute, 1.0, 20);
    }

    private static Optional<? extends LivingEntity> findNearestValidAttackTarget(ServerLevel level, AbstractPiglin piglin) {
        Optional<LivingEntity> anger = BehaviorUtils.getLivingEntityFromUUIDMemory(piglin, MemoryModuleType.ANGRY_AT).filter(piglin::canAttack);
        if (anger.isPresent()) {
            return anger;
        }
        // Only players are searched, within 12 blocks (144 squared); the game also falls back to
        // the nearest visible nemesis when no player is found.
        return piglin.getBrain().getMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES).orElse(NearestVisibleLivingEntities.empty())
                .findClosest(entity -> entity instanceof Player player && !player.isCreative() && !player.isSpectator()
                        && piglin.canAttack(entity) && piglin.hasLineOfSight(entity) && piglin.distanceToSqr(entity) < 144.0);
    }

    private static boolean isNearestValidAttackTarget(ServerLevel level, AbstractPiglin piglin, LivingEntity target) {
        return findNearestValidAttackTarget(level, piglin).filter(found -> found == target).isPresent();
    }

    public static void wasHurtBy(ServerLevel level, PiglinBrute brute, LivingEntity attacker) {
        if (!(attacker instanceof AbstractPiglin)) {
            PiglinAi.maybeRetaliate(level, brute, attacker);
        }
    }
}
