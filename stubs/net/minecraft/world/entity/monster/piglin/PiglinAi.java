/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.monster.piglin;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.behavior.MeleeAttack;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.NearestVisibleLivingEntities;
import net.minecraft.world.entity.player.Player;

/** The piglin's fight rules: anger lasts 600 ticks, spreads to nearby piglins, and players without gold armor are attacked. */
public class PiglinAi {
    protected PiglinAi() {
    }

    /** Keeps a valid attack target or picks one, then walks to it and hits it. */
    public static void updateActivity(ServerLevel level, Piglin piglin) {
        Optional<LivingEntity> current = piglin.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET);
        if (current.isPresent() && !isNearestValidAttackTarget(level, piglin, current.get())) {
            piglin.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        }
        if (!piglin.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) {
            findNearestValidAttackTarget(level, piglin).ifPresent(target -> piglin.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, target));
        }
        MeleeAttack.tick(level, piglin, 1.0, 20);
    }

    private static Optional<? extends LivingEntity> findNearestValidAttackTarget(ServerLevel level, Piglin piglin) {
        Optional<LivingEntity> anger = BehaviorUtils.getLivingEntityFromUUIDMemory(piglin, MemoryModuleType.ANGRY_AT).filter(piglin::canAttack);
        if (anger.isPresent()) {
            return anger;
        }
        return piglin.getBrain().getMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES).orElse(NearestVisibleLivingEntities.empty())
                .findClosest(entity -> entity instanceof Player player && !player.isCreative() && !player.isSpectator() && !isWearingSafeArmor(player)
                        && piglin.canAttack(entity) && piglin.hasLineOfSight(entity));
    }

    private static boolean isNearestValidAttackTarget(ServerLevel level, Piglin piglin, LivingEntity target) {
        return findNearestValidAttackTarget(level, piglin).filter(found -> found == target).isPresent();
    }

    /** Golden armor in any armor slot keeps piglins calm. */
    public static boolean isWearingSafeArmor(LivingEntity entity) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // This stub matches item ids that start with golden_; the real PiglinAi checks the
            // piglin-safe armor item tag.
            if (slot.isArmor() && BuiltInRegistries.ITEM.getKey(entity.getItemBySlot(slot).getItem()).getPath().startsWith("golden_")) {
                return true;
            }
        }
        return false;
    }

    public static void wasHurtBy(ServerLevel level, Piglin piglin, LivingEntity attacker) {
        // A baby or a piglin attacked by a hoglin does nothing in this stub; the real PiglinAi can
        // make it flee or avoid hoglins instead.
        if (!piglin.isBaby() && !(attacker instanceof AbstractPiglin)) {
            maybeRetaliate(level, piglin, attacker);
        }
    }

    protected static void maybeRetaliate(ServerLevel level, AbstractPiglin piglin, LivingEntity attacker) {
        if (piglin.canAttack(attacker) && !(attacker instanceof AbstractPiglin)) {
            setAngerTarget(level, piglin, attacker);
            broadcastAngerTarget(level, piglin, attacker);
        }
    }

    protected static void broadcastAngerTarget(ServerLevel level, AbstractPiglin piglin, LivingEntity target) {
        // This stub searches a 16-block box; the real PiglinAi uses the nearby adult piglins the
        // brain remembers.
        level.getEntitiesOfClass(AbstractPiglin.class, piglin.getBoundingBox().inflate(16.0), other -> other != piglin && other.isAdult())
                .forEach(other -> {
                    // An ally that is already angry keeps its target in this stub; the real
                    // PiglinAi switches it when the new target is closer.
                    if (other.getBrain().getMemory(MemoryModuleType.ANGRY_AT).isEmpty()) {
                        setAngerTarget(level, other, target);
                    }
                });
    }

    protected static void setAngerTarget(ServerLevel level, AbstractPiglin piglin, LivingEntity target) {
        if (piglin.canAttack(target)) {
            piglin.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            piglin.getBrain().setMemoryWithExpiry(MemoryModuleType.ANGRY_AT, target.getUUID(), 600L);
        }
    }

    /** A player disturbed what piglins guard: the idle piglins nearby (that can see the player, when asked) get angry at the player. */
    public static void angerNearbyPiglins(ServerLevel level, Player player, boolean requireLineOfSight) {
        List<Piglin> piglins = level.getEntitiesOfClass(Piglin.class, player.getBoundingBox().inflate(16.0));
        piglins.stream()
                .filter(piglin -> !piglin.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET))
                .filter(piglin -> !requireLineOfSight || piglin.hasLineOfSight(player))
                .forEach(piglin -> setAngerTarget(level, piglin, player));
    }
}
