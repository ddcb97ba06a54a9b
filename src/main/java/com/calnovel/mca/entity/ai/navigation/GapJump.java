package com.calnovel.mca.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** A walking mob whose path crosses a one- or two-block gap of air or lava leaps to the far shore. */
public final class GapJump {
    /** Horizontal speed is lost at 0.6 a tick, so a push of d / 2.5 carries about d blocks. */
    private static final double CARRY = 2.5;

    private GapJump() {
    }

    /** True when the mob leaps this tick. */
    public static boolean tick(Mob mob) {
        BlockPos goal = mob.getNavigation().getTargetPos();
        if (goal == null || mob.getNavigation().isDone() || !mob.onGround() || mob.isInWater() || mob.isPassenger()) {
            return false;
        }
        BlockPos start = mob.blockPosition();
        Direction direction = Direction.getApproximateNearest(goal.getX() - start.getX(), 0, goal.getZ() - start.getZ());
        if (direction.getStepY() != 0) {
            return false;
        }
        BlockPos landing = TerrainSafety.gapLanding(mob.level(), start, direction);
        // Only a leap that brings the mob nearer its goal.
        if (landing == null || landing.distSqr(goal) >= start.distSqr(goal)) {
            return false;
        }
        Vec3 leap = Vec3.atBottomCenterOf(landing).subtract(mob.position());
        mob.setDeltaMovement(leap.x / CARRY, 0.6, leap.z / CARRY);
        mob.setOnGround(false);
        return true;
    }
}
