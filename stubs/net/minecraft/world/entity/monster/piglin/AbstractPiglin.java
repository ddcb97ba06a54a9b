/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A piglin: outside the nether it zombifies after 300 ticks unless immune. */
public abstract class AbstractPiglin extends Monster {
    protected int timeInOverworld;
    private boolean immuneToZombification;

    protected AbstractPiglin(EntityType<? extends AbstractPiglin> type, Level level) {
        super(type, level);
    }

    public void setImmuneToZombification(boolean immune) {
        immuneToZombification = immune;
    }

    protected boolean isImmuneToZombification() {
        return immuneToZombification;
    }

    public boolean isConverting() {
        // This stub tests for the nether itself; the real class asks whether the dimension type is
        // piglin-safe.
        return level().dimension() != Level.NETHER && !isImmuneToZombification() && !isNoAi();
    }

    public boolean isAdult() {
        return !isBaby();
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        if (isConverting()) {
            timeInOverworld++;
        } else {
            timeInOverworld = 0;
        }
        if (timeInOverworld > 300) {
            finishConversion(level);
        }
    }

    protected void finishConversion(ServerLevel level) {
        // The real class also gives the zombified piglin nausea; this stub only converts.
        convertTo(EntityType.ZOMBIFIED_PIGLIN, ConversionParams.single(this, true, true), zombified -> {
        });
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
