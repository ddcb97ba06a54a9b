/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.behavior;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public final class BehaviorUtils {
    private BehaviorUtils() {
    }

    /** The living entity whose UUID the memory holds; an entity that is gone clears the memory. */
    public static Optional<LivingEntity> getLivingEntityFromUUIDMemory(LivingEntity entity, MemoryModuleType<UUID> memory) {
        Optional<UUID> uuid = entity.getBrain().getMemory(memory);
        if (uuid.isEmpty() || !(entity.level() instanceof ServerLevel level)) {
            return Optional.empty();
        }
        if (level.getEntity(uuid.get()) instanceof LivingEntity living) {
            return Optional.of(living);
        }
        entity.getBrain().eraseMemory(memory);
        return Optional.empty();
    }

    /** Both look at each other. */
    public static void lookAtEachOther(LivingEntity first, LivingEntity second) {
        lookAtEntity(first, second);
        lookAtEntity(second, first);
    }

    public static void lookAtEntity(LivingEntity entity, LivingEntity target) {
        entity.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(target, true));
        if (entity instanceof Mob mob) {
            // Minecraft only sets LOOK_TARGET; this stub also aims LookControl.
            mob.getLookControl().setLookAt(target);
        }
    }

    public static boolean canSee(LivingEntity entity, LivingEntity target) {
        // Minecraft checks NEAREST_VISIBLE_LIVING_ENTITIES, not line of sight.
        return entity.hasLineOfSight(target);
    }
}
