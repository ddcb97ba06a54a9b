/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.monster.piglin;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.sensing.SensorType;
import net.minecraft.world.level.Level;

/** The piglin guard, run by PiglinBruteAi. */
public class PiglinBrute extends AbstractPiglin {
    public PiglinBrute(EntityType<? extends PiglinBrute> type, Level level) {
        super(type, level);
    }

    @Override
    protected Brain<?> makeBrain() {
        // This brain holds five memories and one sensor and has no activities, unlike the game's
        // brute brain, which has more sensors and core, idle and fight activities.
        return new Brain<PiglinBrute>(List.of(MemoryModuleType.ATTACK_TARGET, MemoryModuleType.ATTACK_COOLING_DOWN, MemoryModuleType.ANGRY_AT,
                MemoryModuleType.WALK_TARGET, MemoryModuleType.LOOK_TARGET), List.of(SensorType.NEAREST_LIVING_ENTITIES));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Brain<PiglinBrute> getBrain() {
        return (Brain<PiglinBrute>) super.getBrain();
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        getBrain().tick(level, this);
        PiglinBruteAi.updateActivity(level, this);
        super.customServerAiStep(level);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && source.getEntity() instanceof LivingEntity attacker) {
            PiglinBruteAi.wasHurtBy(level, this, attacker);
        }
        return hurt;
    }
}
