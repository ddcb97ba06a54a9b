/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.control;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Walks the mob toward the wanted position, stepping up one block where the way is blocked. */
public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public boolean hasWanted() {
        return operation == Operation.MOVE_TO;
    }

    public double getSpeedModifier() {
        return speedModifier;
    }

    public double getWantedX() {
        return wantedX;
    }

    public double getWantedY() {
        return wantedY;
    }

    public double getWantedZ() {
        return wantedZ;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        operation = Operation.MOVE_TO;
    }

    public void tick() {
        if (operation != Operation.MOVE_TO) {
            mob.setZza(0.0f);
            return;
        }
        operation = Operation.WAIT;
        Vec3 to = new Vec3(wantedX - mob.getX(), 0, wantedZ - mob.getZ());
        double distance = to.length();
        if (distance < 1.0E-4) {
            return;
        }
        double step = Math.min(distance, speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * 0.5);
        // Turns at once; Minecraft turns at most 90 degrees a tick.
        mob.setYRot((float) (Math.atan2(to.z, to.x) * 180.0 / Math.PI) - 90.0f);
        mob.setSpeed((float) step);
        // The step adds to the mob's motion, which its motion step moves and friction (0.6) slows:
        // 0.4 of the step a tick keeps the step as the walking speed, and pushes keep their effect.
        Vec3 motion = mob.getDeltaMovement().add(to.normalize().scale(step * 0.4));
        BlockPos feet = BlockPos.containing(mob.position().add(motion.x, 0, motion.z));
        if (mob.level().getBlockState(feet).isSolid() && !mob.level().getBlockState(feet.above()).isSolid()) {
            // Lifts the mob a block at once; Minecraft makes it jump instead.
            mob.setPos(mob.getX(), feet.getY() + 1, mob.getZ());
        }
        mob.setDeltaMovement(motion);
    }

    public enum Operation {
        WAIT, MOVE_TO, STRAFE, JUMPING
    }
}
