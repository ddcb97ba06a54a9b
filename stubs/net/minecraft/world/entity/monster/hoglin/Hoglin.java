/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.monster.hoglin;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.sensing.SensorType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A nether beast run by its brain (HoglinAi); outside the nether it turns into a zoglin after 300 ticks. */
public class Hoglin extends Animal implements Enemy {
    private int timeInOverworld;
    private boolean immuneToZombification;

    public Hoglin(EntityType<? extends Hoglin> type, Level level) {
        super(type, level);
    }

    @Override
    protected Brain<?> makeBrain() {
        return new Brain<Hoglin>(List.of(MemoryModuleType.ATTACK_TARGET, MemoryModuleType.ATTACK_COOLING_DOWN, MemoryModuleType.WALK_TARGET,
                MemoryModuleType.PACIFIED, MemoryModuleType.AVOID_TARGET), List.of(SensorType.NEAREST_LIVING_ENTITIES));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Brain<Hoglin> getBrain() {
        return (Brain<Hoglin>) super.getBrain();
    }

    public boolean isImmuneToZombification() {
        return immuneToZombification;
    }

    public void setImmuneToZombification(boolean immune) {
        immuneToZombification = immune;
    }

    public boolean isConverting() {
        // This stub tests for the nether itself; the real Hoglin asks whether the dimension type
        // is piglin-safe, so conversion stops in any such dimension.
        return level().dimension() != Level.NETHER && !isImmuneToZombification() && !isNoAi();
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        getBrain().tick(level, this);
        HoglinAi.updateActivity(level, this);
        if (isConverting()) {
            if (++timeInOverworld > 300) {
                // The real Hoglin also plays a conversion sound and gives the new zoglin nausea;
                // this stub only converts.
                convertTo(EntityType.ZOGLIN, net.minecraft.world.entity.ConversionParams.single(this, true, false), zoglin -> {
                });
            }
        } else {
            timeInOverworld = 0;
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && source.getEntity() instanceof LivingEntity attacker) {
            HoglinAi.wasHurtBy(level, this, attacker);
        }
        return hurt;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("IsImmuneToZombification", immuneToZombification);
        output.putInt("TimeInOverworld", timeInOverworld);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        immuneToZombification = input.getBooleanOr("IsImmuneToZombification", false);
        timeInOverworld = input.getIntOr("TimeInOverworld", 0);
    }
}
