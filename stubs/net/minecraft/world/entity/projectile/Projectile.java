/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** A thrown or shot entity: it flies with its motion under gravity and drag, and stops at the first entity or solid block on its way. */
public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() {
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    /** Sets the motion along the direction at the speed, spread by the inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).normalize().add(random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy,
                random.nextGaussian() * 0.0075 * inaccuracy).scale(velocity);
        setDeltaMovement(direction);
        setYRot((float) (Math.atan2(direction.x, direction.z) * 180.0 / Math.PI));
        setXRot((float) (Math.atan2(direction.y, direction.horizontalDistance()) * 180.0 / Math.PI));
    }

    public static <T extends Projectile> T spawnProjectileUsingShoot(T projectile, ServerLevel level, ItemStack item, double x, double y, double z, float velocity, float inaccuracy) {
        // The item is ignored here, while Minecraft also applies the item's enchantment effects to
        // the spawned projectile.
        projectile.shoot(x, y, z, velocity, inaccuracy);
        level.addFreshEntity(projectile);
        return projectile;
    }

    public static <T extends Projectile> T spawnProjectileUsingShoot(ProjectileFactory<T> factory, ServerLevel level, ItemStack item, LivingEntity shooter,
            double x, double y, double z, float velocity, float inaccuracy) {
        return spawnProjectileUsingShoot(factory.create(level, shooter, item), level, item, x, y, z, velocity, inaccuracy);
    }

    protected double getDefaultGravity() {
        return 0.03;
    }

    protected float getInertia() {
        return isInWater() ? 0.8f : 0.99f;
    }

    protected boolean canHitEntity(Entity target) {
        // Here the owner can be hit once the projectile is over five ticks old, while Minecraft
        // waits until it has left the owner's box.
        return target != this && target.isAlive() && !target.isSpectator() && target.isPickable() && (target != owner || tickCount > 5);
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) {
            return;
        }
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        BlockHitResult blockHit = clipBlocks(from, to);
        if (blockHit != null) {
            to = blockHit.getLocation();
        }
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level(), this, from, to,
                getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0), this::canHitEntity);
        if (entityHit != null) {
            setPos(entityHit.getLocation());
            onHitEntity(entityHit);
        } else if (blockHit != null) {
            setPos(blockHit.getLocation());
            onHitBlock(blockHit);
        } else {
            setPos(to);
            setDeltaMovement(getDeltaMovement().scale(getInertia()).add(0, -getDefaultGravity(), 0));
        }
    }

    /** The first solid block on the segment, in quarter-block steps. */
    protected BlockHitResult clipBlocks(Vec3 from, Vec3 to) {
        // Unlike Minecraft's ray clip against block shapes, this stub tests sample points a
        // quarter block apart, so it can miss thin corners, and the hit always reports the up face
        // at the last free point.
        int steps = Math.max(1, (int) Math.ceil(from.distanceTo(to) * 4));
        for (int i = 1; i <= steps; i++) {
            Vec3 at = from.lerp(to, (double) i / steps);
            BlockPos pos = BlockPos.containing(at);
            if (level().getBlockState(pos).isSolid()) {
                return new BlockHitResult(from.lerp(to, (double) (i - 1) / steps), Direction.UP, pos, false);
            }
        }
        return null;
    }

    protected void onHitEntity(EntityHitResult hit) {
    }

    protected void onHitBlock(BlockHitResult hit) {
    }

    @FunctionalInterface
    public interface ProjectileFactory<T extends Projectile> {
        T create(ServerLevel level, LivingEntity shooter, ItemStack item);
    }
}
