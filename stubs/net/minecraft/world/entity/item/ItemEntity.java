/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A stack lying in the world; it falls, and it vanishes after five minutes. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private UUID thrower;
    private UUID target;
    private float health = 5.0f;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        item = stack;
    }

    public int getAge() {
        return age;
    }

    public void setPickUpDelay(int delay) {
        pickupDelay = delay;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setUnlimitedLifetime() {
        age = -32768;
    }

    /** Who threw the item, while it is in this level. */
    public Entity getOwner() {
        return thrower != null && level() instanceof net.minecraft.server.level.ServerLevel server ? server.getEntity(thrower) : null;
    }

    public void setThrower(Entity entity) {
        thrower = entity.getUUID();
    }

    public UUID getThrowerUUID() {
        return thrower;
    }

    /** Only this entity may pick the item up (null: anyone). */
    public void setTarget(UUID target) {
        this.target = target;
    }

    public UUID getTargetUUID() {
        return target;
    }

    /** Burning items take fire damage once a second; stacks lying together merge every other tick. */
    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        if (age != -32768) age++;
        if (!onGround() && !isInWater()) {
            setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        }
        // Unlike Minecraft, no drag or ground friction slows the item.
        move(getDeltaMovement());
        if (level() instanceof ServerLevel server) {
            if (isOnFire() && tickCount % 20 == 0) {
                hurtServer(server, damageSources().onFire(), 1.0f);
            }
            if (tickCount % 2 == 0 && !isRemoved()) {
                for (ItemEntity other : server.getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(0.5, 0.0, 0.5), e -> e != this && !e.isRemoved())) {
                    tryToMerge(other);
                }
            }
        }
        if (item.isEmpty() || age >= 6000) {
            discard();
        }
    }

    /** The other stack joins this one when both are the same item with the same components and fit in one stack. */
    private void tryToMerge(ItemEntity other) {
        if (!item.isEmpty() && ItemStack.isSameItemSameComponents(item, other.item) && item.getCount() + other.item.getCount() <= item.getMaxStackSize()) {
            item.grow(other.item.getCount());
            other.item = ItemStack.EMPTY;
            other.discard();
        }
    }

    /** Damage (fire, lava, explosions) wears the item down; at 5 it is destroyed. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved() || isInvulnerable()) {
            return false;
        }
        health -= amount;
        if (health <= 0) {
            discard();
        }
        return true;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Only age and item are saved; Minecraft also saves health, pickup delay, thrower and
        // owner.
        output.putInt("Age", age);
        if (!item.isEmpty()) output.store("Item", ItemStack.CODEC, item);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        age = input.getIntOr("Age", 0);
        item = input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }
}
