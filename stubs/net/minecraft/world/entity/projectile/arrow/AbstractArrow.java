/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** An arrow-like projectile: damage grows with speed; it sticks in the block it hits; without physics it flies through everything. */
public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    private boolean inGround;
    private boolean noPhysics;
    private int life;
    protected ItemStack pickupItemStack = ItemStack.EMPTY;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickup) {
        this(type, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        pickupItemStack = pickup.copy();
    }

    public double getBaseDamage() {
        return baseDamage;
    }

    public void setBaseDamage(double damage) {
        baseDamage = damage;
    }

    public boolean isInGround() {
        return inGround;
    }

    protected void setInGround(boolean inGround) {
        this.inGround = inGround;
    }

    public boolean isNoPhysics() {
        return noPhysics;
    }

    public void setNoPhysics(boolean noPhysics) {
        this.noPhysics = noPhysics;
    }

    public ItemStack getPickupItemStackOrigin() {
        return pickupItemStack;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    /** Water slows an arrow more than a thrown item: to 0.6 of its speed a tick. */
    @Override
    protected float getInertia() {
        return isInWater() ? 0.6f : 0.99f;
    }

    @Override
    public void tick() {
        if (noPhysics) {
            baseTick();
            setPos(position().add(getDeltaMovement()));
            return;
        }
        // Once in ground, the arrow stays there in this stub, while Minecraft lets it fall again
        // when the block it sticks in is gone.
        if (inGround) {
            baseTick();
            if (++life >= 1200) {
                discard();
            }
            return;
        }
        super.tick();
    }

    protected DamageSource damageSource(ServerLevel level) {
        return level.damageSources().arrow(this, getOwner() != null ? getOwner() : this);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        // No critical bonus is added here, while Minecraft adds a random bonus for critical arrows
        // and also handles piercing, fire and knockback.
        float damage = (float) Math.ceil(Math.clamp(getDeltaMovement().length() * baseDamage, 0.0, Integer.MAX_VALUE));
        if (level() instanceof ServerLevel level && target.hurt(damageSource(level), damage)) {
            if (getOwner() instanceof LivingEntity owner && target instanceof LivingEntity living) {
                owner.setLastHurtMob(living);
            }
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        inGround = true;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putDouble("damage", baseDamage);
        output.putBoolean("inGround", inGround);
        output.putInt("life", life);
        if (!pickupItemStack.isEmpty()) {
            output.store("item", ItemStack.CODEC, pickupItemStack);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        baseDamage = input.getDoubleOr("damage", 2.0);
        inGround = input.getBooleanOr("inGround", false);
        life = input.getIntOr("life", 0);
        pickupItemStack = input.read("item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }
}
