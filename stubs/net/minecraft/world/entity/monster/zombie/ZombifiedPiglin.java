/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Neutral: hurt, it and the zombified piglins around get angry at the attacker for 20 to 39 seconds. */
public class ZombifiedPiglin extends Zombie implements NeutralMob {
    private int remainingAngerTime;
    private EntityReference<LivingEntity> angerTarget;

    public ZombifiedPiglin(EntityType<? extends ZombifiedPiglin> type, Level level) {
        super(type, level);
    }

    @Override
    protected void addBehaviourGoals() {
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, true, (target, level) -> isAngryAt(target)));
    }

    public boolean isAngryAt(LivingEntity target) {
        return isAngry() && angerTarget != null && angerTarget.matches(target);
    }

    @Override
    public int getRemainingPersistentAngerTime() {
        return remainingAngerTime;
    }

    @Override
    public void setRemainingPersistentAngerTime(int ticks) {
        remainingAngerTime = ticks;
    }

    @Override
    public EntityReference<LivingEntity> getPersistentAngerTarget() {
        return angerTarget;
    }

    @Override
    public void setPersistentAngerTarget(EntityReference<LivingEntity> target) {
        angerTarget = target;
    }

    public void startPersistentAngerTimer() {
        // 400 plus 0 to 399 gives 400 to 799 ticks; the game draws 400 to 780.
        remainingAngerTime = 400 + random.nextInt(400);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (remainingAngerTime > 0 && --remainingAngerTime == 0) {
            stopBeingAngry();
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && source.getEntity() instanceof LivingEntity attacker && !(attacker instanceof ZombifiedPiglin)
                && (!(attacker instanceof Player player) || !player.isCreative())) {
            // Every zombified piglin in a box 20 blocks out and 10 up or down, itself included,
            // takes the attacker at once; the game uses the follow range and alerts only others
            // that have no target.
            for (ZombifiedPiglin other : level.getEntitiesOfClass(ZombifiedPiglin.class, getBoundingBox().inflate(20.0, 10.0, 20.0))) {
                other.setPersistentAngerTarget(EntityReference.of(attacker));
                other.startPersistentAngerTimer();
                other.setTarget(attacker);
            }
        }
        return hurt;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("AngerTime", remainingAngerTime);
        if (angerTarget != null) {
            output.store("AngryAt", net.minecraft.core.UUIDUtil.CODEC, angerTarget.getUUID());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        remainingAngerTime = input.getIntOr("AngerTime", 0);
        angerTarget = input.read("AngryAt", net.minecraft.core.UUIDUtil.CODEC).<EntityReference<LivingEntity>>map(EntityReference::of).orElse(null);
    }
}
