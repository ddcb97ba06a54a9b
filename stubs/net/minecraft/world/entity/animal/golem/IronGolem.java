/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.animal.golem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The village guard: it fights monsters (not creepers), and whoever hurts it while angry. */
public class IronGolem extends AbstractGolem implements NeutralMob {
    private boolean playerCreated;
    private int remainingAngerTime;
    private EntityReference<LivingEntity> angerTarget;

    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(15.0);
        getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.25);
        setHealth(getMaxHealth());
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    /**
     * The game's golem also has goals to wander, look at players, defend villagers and strike back
     * when hurt; here there are only melee and the two target searches.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0, true));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true, (target, level) -> isAngryAt(target)));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, false, (target, level) -> target instanceof Enemy && !(target instanceof Creeper)));
    }

    public boolean isPlayerCreated() {
        return playerCreated;
    }

    public void setPlayerCreated(boolean created) {
        playerCreated = created;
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

    /** A golem made by a player does not turn on players. */
    @Override
    public boolean canAttack(LivingEntity target) {
        return !(playerCreated && target instanceof Player) && !(target instanceof Creeper) && super.canAttack(target);
    }

    /** Hurt by someone it may fight, it is angry at them for 20 to 39 seconds. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && source.getEntity() instanceof LivingEntity attacker && canAttack(attacker)) {
            angerTarget = EntityReference.of(attacker);
            remainingAngerTime = 400 + random.nextInt(400);
            setTarget(attacker);
        }
        return hurt;
    }

    /** Event 4 is the arm swing of an attack; others go to the base entity. */
    @Override
    public void handleEntityEvent(byte id) {
        // The game answers event 4 with the golem's own arm-raise animation and attack sound; this
        // stub only swings the main hand.
        if (id == 4) {
            swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        if (remainingAngerTime > 0 && --remainingAngerTime == 0) {
            angerTarget = null;
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("PlayerCreated", playerCreated);
        // Unlike the game, which also saves whom the golem is angry at, only the time is stored,
        // so a loaded golem with time left is angry at no one.
        output.putInt("AngerTime", remainingAngerTime);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        playerCreated = input.getBooleanOr("PlayerCreated", false);
        remainingAngerTime = input.getIntOr("AngerTime", 0);
    }
}
