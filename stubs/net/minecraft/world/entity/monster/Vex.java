/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A flying summon: it charges its target, stays near its origin otherwise, and dies when its life runs out. */
public class Vex extends Monster {
    private Mob owner;
    private BlockPos boundOrigin;
    private boolean hasLimitedLife;
    private int limitedLifeTicks;
    private boolean charging;
    private int attackCooldown;

    public Vex(EntityType<? extends Vex> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public Mob getOwner() {
        return owner;
    }

    public void setOwner(Mob owner) {
        this.owner = owner;
    }

    public BlockPos getBoundOrigin() {
        return boundOrigin;
    }

    public void setBoundOrigin(BlockPos origin) {
        boundOrigin = origin;
    }

    public void setLimitedLife(int ticks) {
        hasLimitedLife = true;
        limitedLifeTicks = ticks;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setIsCharging(boolean charging) {
        this.charging = charging;
    }

    /** Flies straight at the target and hits it on contact; it passes through blocks. */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        // Minecraft deals starve damage here, not magic, and it also saves the remaining life
        // ticks.
        if (hasLimitedLife && --limitedLifeTicks <= 0) {
            limitedLifeTicks = 20;
            hurtServer(level, level.damageSources().magic(), 1.0f);
        }
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        LivingEntity target = getTarget();
        if (target != null && target.isAlive()) {
            charging = true;
            Vec3 to = target.getEyePosition().subtract(position());
            setPos(position().add(to.length() > 0.4 ? to.normalize().scale(0.4) : to));
            if (attackCooldown == 0 && getBoundingBox().inflate(0.5).intersects(target.getBoundingBox())) {
                doHurtTarget(level, target);
                attackCooldown = 20;
                charging = false;
            }
        } else {
            charging = false;
        }
    }
}
