/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.monster.piglin;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.sensing.SensorType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A piglin run by its brain (PiglinAi); it carries a small inventory. */
public class Piglin extends AbstractPiglin {
    private final SimpleContainer inventory = new SimpleContainer(8);
    /**
     * The baby state is a plain field in this stub; the real Piglin keeps it in synced entity data
     * and changes its speed when it is set.
     */
    private boolean baby;

    public Piglin(EntityType<? extends AbstractPiglin> type, Level level) {
        super(type, level);
    }

    @Override
    protected Brain<?> makeBrain() {
        // Only these memories and one sensor are registered; the real Piglin builds a much larger
        // brain through PiglinAi.
        return new Brain<Piglin>(List.of(MemoryModuleType.ATTACK_TARGET, MemoryModuleType.ATTACK_COOLING_DOWN, MemoryModuleType.ANGRY_AT,
                MemoryModuleType.WALK_TARGET, MemoryModuleType.LOOK_TARGET, MemoryModuleType.AVOID_TARGET), List.of(SensorType.NEAREST_LIVING_ENTITIES));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Brain<Piglin> getBrain() {
        return (Brain<Piglin>) super.getBrain();
    }

    public SimpleContainer getInventory() {
        return inventory;
    }

    @Override
    public boolean isBaby() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        getBrain().tick(level, this);
        PiglinAi.updateActivity(level, this);
        super.customServerAiStep(level);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && source.getEntity() instanceof LivingEntity attacker) {
            PiglinAi.wasHurtBy(level, this, attacker);
        }
        return hurt;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("IsBaby", baby);
        output.store("Inventory", net.minecraft.world.item.ItemStack.CODEC.listOf(), inventory.getItems().stream().filter(stack -> !stack.isEmpty()).toList());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        baby = input.getBooleanOr("IsBaby", false);
        input.read("Inventory", net.minecraft.world.item.ItemStack.CODEC.listOf()).ifPresent(items -> items.forEach(inventory::addItem));
    }
}
