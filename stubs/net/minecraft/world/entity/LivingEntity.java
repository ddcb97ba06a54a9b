/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    protected Brain<?> brain;
    private float health;
    public int deathTime;
    public int hurtTime;
    public int invulnerableTime;
    protected float lastHurt;
    protected boolean dead;
    private boolean jumping;
    public float xxa;
    public float yya;
    public float zza;
    private float speed;
    public float yBodyRot;
    public float yHeadRot;
    public boolean swinging;
    public InteractionHand swingingArm;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private BlockPos sleepingPos;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private int ticksUsingItem;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
        brain = makeBrain();
    }

    protected Brain<?> makeBrain() {
        return new Brain<>();
    }

    public Brain<?> getBrain() {
        return brain;
    }

    // Health

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.clamp(health, 0.0f, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (health > 0) setHealth(health + amount);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0f;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0f;
    }

    /**
     * Takes the damage; death follows when health runs out. For 10 ticks after a hit only damage
     * above that hit's counts (the hurt cooldown); a kill command always counts.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean bypass = source.is(net.minecraft.world.damagesource.DamageTypeTags.BYPASSES_INVULNERABILITY);
        if (isInvulnerable() && !bypass || isDeadOrDying() || amount <= 0) {
            return false;
        }
        // A raised shield stops an attacker's hit; an axe also knocks the shield down for 5 seconds.
        var shield = useItem.get(net.minecraft.core.component.DataComponents.BLOCKS_ATTACKS);
        // Unlike the game, the shield here stops a living attacker's hit from any direction and at
        // once, with no check of facing or warm-up.
        if (shield != null && !bypass && source.getEntity() instanceof LivingEntity attacker) {
            if (attacker.getMainHandItem().is(net.minecraft.tags.ItemTags.AXES)) {
                shield.disable(level, this, 5.0F, useItem);
            }
            return false;
        }
        if (invulnerableTime > 10 && !bypass) {
            if (amount <= lastHurt) {
                return false;
            }
            float extra = amount - lastHurt;
            lastHurt = amount;
            amount = extra;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
        }
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            attacker.lastHurtMob = this;
            attacker.lastHurtMobTimestamp = attacker.tickCount;
        }
        hurtTime = 10;
        // Unlike the game, no armor, Resistance, absorption or knockback is applied here, so the
        // whole amount comes off health.
        setHealth(health - amount);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** A kill is damage that nothing withstands, so the death runs as for any other. */
    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** Each block fallen past the first three costs one health. */
    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        // The safe distance is fixed at 3 here, where the game reads the safe-fall-distance and
        // fall-damage-multiplier attributes and Jump Boost.
        int damage = (int) Math.ceil((fallDistance - 3.0) * multiplier);
        return damage > 0 && level() instanceof ServerLevel server && hurtServer(server, source, damage);
    }

    public void die(DamageSource source) {
        // Another mod's death handler may turn the death into something else (the loader's death event).
        if (!dead && loader.Loader.deathCancelled(this, source)) {
            return;
        }
        // The game's death also drops loot and experience and credits the killer, while this stub
        // only marks the entity dead and sends the death event.
        if (!dead) {
            dead = true;
            if (level() instanceof ServerLevel server) {
                server.broadcastEntityEvent(this, (byte) 3);
            }
        }
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity attacker) {
        lastHurtByMob = attacker;
        lastHurtByMobTimestamp = tickCount;
    }

    public void setLastHurtMob(Entity target) {
        if (target instanceof LivingEntity living) {
            lastHurtMob = living;
            lastHurtMobTimestamp = tickCount;
        }
    }

    /** Who gets the credit for this entity's death: the last attacker, if any. */
    public LivingEntity getKillCredit() {
        // The game prefers the last attacking player and forgets an attacker after 100 ticks, but
        // this stub never clears it.
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public boolean canAttack(LivingEntity target) {
        return target.isAlive() && !target.isInvulnerable();
    }

    public boolean doHurtTarget(ServerLevel level, Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Only living targets are hurt here, and with bare attribute damage: no enchantment bonus,
        // knockback or fire aspect as in the game.
        return target instanceof LivingEntity living && living.hurtServer(level, level.damageSources().mobAttack(this), damage);
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        int steps = (int) Math.ceil(from.distanceTo(to) * 2);
        for (int i = 1; i < steps; i++) {
            // The game casts one ray against collision shapes and gives false beyond 128 blocks,
            // while this stub samples every half block with no range limit.
            if (level().getBlockState(BlockPos.containing(from.lerp(to, (double) i / steps))).isSolidRender()) {
                return false;
            }
        }
        return true;
    }

    // Attributes and effects

    public AttributeMap getAttributes() {
        return attributes;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public boolean addEffect(MobEffectInstance effect) {
        // Replaces any effect of the same kind, whereas the game keeps the stronger or longer one
        // and can refuse the effect.
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        return addEffect(effect);
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    // Equipment and items

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public boolean isHolding(net.minecraft.world.item.Item item) {
        return getMainHandItem().is(item) || getOffhandItem().is(item);
    }

    public void startUsingItem(InteractionHand hand) {
        useItem = getItemInHand(hand);
        useItemRemaining = useItem.getUseDuration(this);
        ticksUsingItem = 0;
    }

    /** The use time is over: the item does what its use does (food is eaten). */
    protected void completeUsingItem() {
        if (!useItem.isEmpty()) {
            // The stack finishUsingItem returns is dropped here, whereas the game puts it back in
            // the hand (a bowl after stew).
            useItem.finishUsingItem(level(), this);
        }
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        ticksUsingItem = 0;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public int getTicksUsingItem() {
        return ticksUsingItem;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public boolean isBlocking() {
        return isUsingItem() && useItem.is(net.minecraft.world.item.Items.SHIELD);
    }

    /**
     * Shows this entity taking the item entity (the pick-up animation on clients); moving the
     * items is the caller's part.
     */
    public void take(Entity entity, int amount) {
        if (!entity.isRemoved() && level() instanceof ServerLevel server) {
            server.broadcastEntityEvent(entity, (byte) 0);
        }
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingingArm = hand;
    }

    // Movement

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public void jumpFromGround() {
        // Fixed 0.42 here, while the game scales jump power by the block's jump factor and Jump
        // Boost and adds a sprint boost.
        setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        setOnGround(false);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    public void setYBodyRot(float rot) {
        yBodyRot = rot;
    }

    public void setYHeadRot(float rot) {
        yHeadRot = rot;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public boolean isBaby() {
        return false;
    }

    public boolean onClimbable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    // Sleep

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    public Optional<BlockPos> getSleepingPos() {
        return Optional.ofNullable(sleepingPos);
    }

    /** Lies down in the bed, which shows as occupied until the sleeper gets up. */
    public void startSleeping(BlockPos bed) {
        sleepingPos = bed.immutable();
        setBedOccupied(true);
        setPos(bed.getX() + 0.5, bed.getY() + 0.6875, bed.getZ() + 0.5);
    }

    public void stopSleeping() {
        setBedOccupied(false);
        sleepingPos = null;
    }

    private void setBedOccupied(boolean occupied) {
        if (sleepingPos != null && level().getBlockState(sleepingPos).hasProperty(net.minecraft.world.level.block.BedBlock.OCCUPIED)) {
            level().setBlock(sleepingPos, level().getBlockState(sleepingPos).setValue(net.minecraft.world.level.block.BedBlock.OCCUPIED, occupied), 3);
        }
    }

    // Ticking

    @Override
    public void tick() {
        super.tick();
        if (isDeadOrDying()) {
            tickDeath();
            return;
        }
        if (hurtTime > 0) hurtTime--;
        activeEffects.values().removeIf(effect -> !effect.tick());
        if (isUsingItem()) {
            ticksUsingItem++;
            if (--useItemRemaining <= 0) completeUsingItem();
        }
        aiStep();
    }

    /** Burning hurts once a second (not with fire resistance); under water the air runs out, then drowning hurts. */
    @Override
    public void baseTick() {
        super.baseTick();
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (!(level() instanceof ServerLevel server) || !isAlive()) {
            return;
        }
        if (isOnFire() && tickCount % 20 == 0 && !hasEffect(net.minecraft.world.effect.MobEffects.FIRE_RESISTANCE)) {
            hurtServer(server, server.damageSources().onFire(), 1.0f);
        }
        if (isUnderWater() && !hasEffect(net.minecraft.world.effect.MobEffects.WATER_BREATHING) && !canBreatheUnderwater()) {
            setAirSupply(getAirSupply() - 1);
            if (getAirSupply() <= -20) {
                setAirSupply(0);
                hurtServer(server, server.damageSources().drown(), 2.0f);
            }
        } else if (getAirSupply() < getMaxAirSupply()) {
            setAirSupply(Math.min(getAirSupply() + 4, getMaxAirSupply()));
        }
    }

    /** The undead and iron golems need no air. */
    public boolean canBreatheUnderwater() {
        return getType().is(net.minecraft.tags.EntityTypeTags.UNDEAD) || getType() == EntityType.IRON_GOLEM;
    }

    /** Moves with the motion, under gravity, slowed by friction. */
    public void aiStep() {
        if (jumping && onGround()) {
            jumpFromGround();
        }
        if (getControllingPassenger() instanceof net.minecraft.world.entity.player.Player player && isAlive()) {
            travelRidden(player, new Vec3(xxa, yya, zza));
        }
        Vec3 motion = getDeltaMovement();
        if (!onGround() && !isInWater() && !isPassenger() && !isNoGravity()) {
            // Gravity speeds a fall up (to about 3.9 blocks a tick with the drag below).
            motion = motion.add(0, -0.08, 0);
            setDeltaMovement(motion);
        }
        if (!isPassenger()) {
            move(motion);
        }
        // Horizontal drag is a fixed 0.6 here, with no block friction, air value or water physics
        // as in the game, and walking input only moves ridden mounts.
        setDeltaMovement(getDeltaMovement().multiply(0.6, 0.98, 0.6));
        if (level() instanceof ServerLevel server) {
            pushEntities(server);
        }
    }

    /**
     * A player steers this mount: its motion along its facing is the ridden input times the ridden
     * speed, which the motion step then moves.
     */
    protected void travelRidden(net.minecraft.world.entity.player.Player controller, Vec3 selfInput) {
        Vec3 input = getRiddenInput(controller, selfInput);
        double speed = getRiddenSpeed(controller);
        double sin = Math.sin(Math.toRadians(getYRot()));
        double cos = Math.cos(Math.toRadians(getYRot()));
        setDeltaMovement((input.x * cos - input.z * sin) * speed, getDeltaMovement().y, (input.z * cos + input.x * sin) * speed);
    }

    /** Mounts that take the rider's keys turn them into input here; others keep their own. */
    protected Vec3 getRiddenInput(net.minecraft.world.entity.player.Player controller, Vec3 selfInput) {
        return selfInput;
    }

    protected float getRiddenSpeed(net.minecraft.world.entity.player.Player controller) {
        return getSpeed();
    }

    /** Every pushable entity this one touches is pushed (and learns who pushed it). */
    protected void pushEntities(ServerLevel level) {
        for (Entity other : level.getEntitiesOfClass(Entity.class, getBoundingBox(), e -> e != this && e.isAlive() && e.isPushable())) {
            other.push(this);
        }
    }

    // Saving

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Only health and death time are saved here, while the game also saves effects,
        // attributes, equipment and more.
        output.putFloat("Health", health);
        output.putInt("DeathTime", deathTime);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        health = input.getFloatOr("Health", getMaxHealth());
        deathTime = input.getIntOr("DeathTime", 0);
    }
}
