/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.monster.hoglin;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.MeleeAttack;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.NearestVisibleLivingEntities;
import net.minecraft.world.entity.player.Player;

/** The hoglin's fight rules: it attacks the nearest visible player, strikes back when hurt, and rallies its herd. */
public class HoglinAi {
    protected HoglinAi() {
    }

    /** Keeps or picks an attack target, then walks to it and hits it. */
    public static void updateActivity(ServerLevel level, Hoglin hoglin) {
        if (!hoglin.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) {
            findNearestValidAttackTarget(level, hoglin).ifPresent(target -> setAttackTarget(hoglin, target));
        }
        MeleeAttack.tick(level, hoglin, 1.0, 40);
    }

    public static Optional<? extends LivingEntity> findNearestValidAttackTarget(ServerLevel level, Hoglin hoglin) {
        if (isPacified(hoglin) || isBreeding(hoglin)) {
            return Optional.empty();
        }
        return hoglin.getBrain().getMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES).orElse(NearestVisibleLivingEntities.empty())
                .findClosest(entity -> entity instanceof Player player && !player.isCreative() && !player.isSpectator() && hoglin.canAttack(entity) && hoglin.hasLineOfSight(entity));
    }

    /** Hurt by someone: an adult strikes back and the herd around joins. */
    public static void wasHurtBy(ServerLevel level, Hoglin hoglin, LivingEntity attacker) {
        // A hurt baby just returns here; in Minecraft it flees from the attacker.
        if (hoglin.isBaby() || !hoglin.canAttack(attacker)) {
            return;
        }
        hoglin.getBrain().eraseMemory(MemoryModuleType.PACIFIED);
        setAttackTarget(hoglin, attacker);
        List<Hoglin> herd = level.getEntitiesOfClass(Hoglin.class, hoglin.getBoundingBox().inflate(16.0), other -> other != hoglin && !other.isBaby());
        herd.forEach(other -> setAttackTarget(other, attacker));
    }

    protected static void setAttackTarget(Hoglin hoglin, LivingEntity target) {
        hoglin.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        hoglin.getBrain().setMemoryWithExpiry(MemoryModuleType.ATTACK_TARGET, target, 200L);
    }

    protected static boolean isPacified(Hoglin hoglin) {
        return hoglin.getBrain().hasMemoryValue(MemoryModuleType.PACIFIED);
    }

    private static boolean isBreeding(Hoglin hoglin) {
        return hoglin.isInLove() || hoglin.getBrain().hasMemoryValue(MemoryModuleType.BREED_TARGET);
    }
}
