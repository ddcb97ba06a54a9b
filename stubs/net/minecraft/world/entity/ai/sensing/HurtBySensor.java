/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.sensing;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** Each new hit by a living attacker is remembered for 100 ticks (HURT_BY_ENTITY), while that one lives in the body's level. */
public class HurtBySensor extends Sensor<LivingEntity> {
    private int lastHit = Integer.MIN_VALUE;

    public HurtBySensor() {
        super(1);
    }

    @Override
    protected void doTick(ServerLevel level, LivingEntity body) {
        LivingEntity attacker = body.getLastHurtByMob();
        if (attacker != null && body.getLastHurtByMobTimestamp() != lastHit) {
            lastHit = body.getLastHurtByMobTimestamp();
            // Only HURT_BY_ENTITY is written here; the game's sensor also keeps HURT_BY.
            body.getBrain().setMemoryWithExpiry(MemoryModuleType.HURT_BY_ENTITY, attacker, 100);
        }
        body.getBrain().getMemory(MemoryModuleType.HURT_BY_ENTITY)
                .filter(entity -> !entity.isAlive() || entity.level() != level)
                .ifPresent(gone -> body.getBrain().eraseMemory(MemoryModuleType.HURT_BY_ENTITY));
    }

    @Override
    public Set<MemoryModuleType<?>> requires() {
        return Set.of(MemoryModuleType.HURT_BY_ENTITY);
    }
}
