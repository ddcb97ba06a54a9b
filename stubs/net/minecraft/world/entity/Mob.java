/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Holds a mob's AI controls, target, leash, persistence and drop chances, and ticks sensing, the
 * target and goal selectors, navigation and the controls on each server AI step, besides handling
 * despawn, conversion and crossbow shots.
 */
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected MoveControl moveControl;
    protected LookControl lookControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private boolean aggressive;
    private Entity leashHolder;
    private int ambientSoundTime;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        moveControl = new MoveControl(this);
        lookControl = new LookControl(this);
        jumpControl = new JumpControl(this);
        navigation = createNavigation(level);
        sensing = new Sensing(this);
        registerGoals();
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public JumpControl getJumpControl() {
        return jumpControl;
    }

    public Sensing getSensing() {
        return sensing;
    }

    public float getPathfindingMalus(PathType type) {
        return pathfindingMalus.getOrDefault(type, type.getMalus());
    }

    public void setPathfindingMalus(PathType type, float malus) {
        pathfindingMalus.put(type, malus);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public boolean isLeashed() {
        return leashHolder != null && leashHolder.isAlive();
    }

    public Entity getLeashHolder() {
        return leashHolder;
    }

    /**
     * The broadcast flag is ignored in this stub; in Minecraft it decides whether the leash change
     * is sent to clients.
     */
    public void setLeashedTo(Entity holder, boolean broadcast) {
        leashHolder = holder;
    }

    public void dropLeash() {
        leashHolder = null;
    }

    /** Whether a saddle sits in the saddle slot. */
    public boolean isSaddled() {
        return getItemBySlot(EquipmentSlot.SADDLE).is(net.minecraft.world.item.Items.SADDLE);
    }

    /** Mobs without an age ignore this; ageable ones and piglins grow young. */
    public void setBaby(boolean baby) {
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public float getDropChance(EquipmentSlot slot) {
        return dropChances.getOrDefault(slot, 0.085f);
    }

    /** In reach when the target's box comes within the mob's box grown by its width (and a bit in height). */
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        double reach = Math.max(0.8, getBbWidth() * 0.8) + 0.5;
        return getBoundingBox().inflate(reach, 0.0, reach).intersects(target.getBoundingBox());
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return super.canAttack(target) && !(target instanceof Player player && (player.isCreative() || player.isSpectator()));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hurt = super.doHurtTarget(level, target);
        if (hurt) {
            setLastHurtMob(target);
        }
        return hurt;
    }

    /** The first passenger steers when it is a living entity. */
    @Override
    public LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof LivingEntity living ? living : null;
    }

    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        return null;
    }

    public void playAmbientSound() {
        net.minecraft.sounds.SoundEvent sound = getAmbientSound();
        if (sound != null) {
            playSound(sound, 1.0f, 1.0f);
        }
    }

    /** A monster far (128 blocks) from every player of its level goes away, unless it must stay. */
    @Override
    public void checkDespawn() {
        // This stub checks only monsters, and they go away only beyond 128 blocks or in peaceful;
        // Minecraft also despawns far-away mobs of other categories and removes mobs at random
        // beyond 32 blocks.
        if (isPersistenceRequired() || getType().getCategory() != MobCategory.MONSTER || !(level() instanceof ServerLevel server)) {
            return;
        }
        if (server.getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL) {
            discard();
            return;
        }
        if (!server.players().isEmpty() && server.players().stream().noneMatch(player -> player.distanceToSqr(this) < 128.0 * 128.0)) {
            discard();
        }
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    /**
     * This stub returns the group data unchanged; Minecraft also adds a random follow-range bonus
     * here and makes some mobs left-handed.
     */
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData data) {
        return data;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return interact(player, hand, position());
    }

    /** A player's click: the mob's own answer first, then the held item's. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand, net.minecraft.world.phys.Vec3 location) {
        InteractionResult result = mobInteract(player, hand);
        if (result.consumesAction()) {
            return result;
        }
        return player.getItemInHand(hand).getItem().interactLivingEntity(player.getItemInHand(hand), player, this, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Replaces this mob by a new one of the given type at the same place, keeping what the params say. */
    public <T extends Mob> T convertTo(EntityType<T> type, ConversionParams params, Consumer<T> afterConversion) {
        if (isRemoved() || !(level() instanceof ServerLevel server)) {
            return null;
        }
        T converted = type.create(server, EntitySpawnReason.CONVERSION);
        if (converted == null) {
            return null;
        }
        converted.snapTo(getX(), getY(), getZ(), getYRot(), getXRot());
        if (params.keepEquipment()) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                converted.setItemSlot(slot, getItemBySlot(slot).copy());
            }
        }
        if (hasCustomName()) {
            converted.setCustomName(getCustomName());
        }
        converted.setNoAi(isNoAi());
        // The tags and the running effects go along with the mob.
        entityTags().forEach(converted::addTag);
        getActiveEffects().forEach(effect -> converted.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect.getEffect(), effect.getDuration(), effect.getAmplifier())));
        // In this stub the pickup-loot flag in the params makes the converted mob persistent,
        // whereas Minecraft uses that flag to copy the mob's ability to pick up loot.
        if (params.preserveCanPickUpLoot() || isPersistenceRequired()) {
            converted.setPersistenceRequired();
        }
        afterConversion.accept(converted);
        server.addFreshEntity(converted);
        discard();
        return converted;
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -80;
            playAmbientSound();
        }
    }

    @Override
    public void aiStep() {
        if (level() instanceof ServerLevel && isAlive()) {
            checkDespawn();
        }
        if (!noAi && !isRemoved() && level() instanceof ServerLevel server) {
            serverAiStep();
            customServerAiStep(server);
        }
        super.aiStep();
    }

    protected void serverAiStep() {
        sensing.tick();
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        this.moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    /** Shoots the crossbow the shooter holds (main hand first) at this mob's target; inaccuracy falls with difficulty. */
    public void performCrossbowAttack(LivingEntity shooter, float power) {
        InteractionHand hand = shooter.getMainHandItem().getItem() instanceof net.minecraft.world.item.CrossbowItem
                ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        net.minecraft.world.item.ItemStack weapon = shooter.getItemInHand(hand);
        if (weapon.getItem() instanceof net.minecraft.world.item.CrossbowItem crossbow) {
            crossbow.performShooting(shooter.level(), shooter, hand, weapon, power, 14 - shooter.level().getDifficulty().getId() * 4, getTarget());
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("NoAI", noAi);
        output.putBoolean("PersistenceRequired", persistenceRequired);
        output.putBoolean("aggressive", aggressive);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        noAi = input.getBooleanOr("NoAI", false);
        persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
    }
}
