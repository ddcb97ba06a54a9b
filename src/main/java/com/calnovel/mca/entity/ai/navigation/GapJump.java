package com.calnovel.mca.entity.ai.navigation;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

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

    /**
     * A weak set, so mobs that are removed do not stay listed.
     */
    private static final Set<Mob> LEAPING = Collections.newSetFromMap(new WeakHashMap<>());

    /** True while the mob leaps; its path waits until it lands, so nodes behind do not pull it back. */
    public static boolean tick(Mob mob) {
        // While the mob is airborne and out of water, its navigation is held stopped. Once it
        // lands, the mark clears and it may leap again on the same tick.
        if (LEAPING.contains(mob)) {
            if (!mob.onGround() && !mob.isInWater()) {
                mob.getNavigation().stop();
                return true;
            }
            LEAPING.remove(mob);
        }
        BlockPos goal = mob.getNavigation().getTargetPos();
        // Only a grounded mob that is not riding and has an unfinished path may leap.
        if (goal == null || mob.getNavigation().isDone() || !mob.onGround() || mob.isInWater() || mob.isPassenger()) {
            return false;
        }
        BlockPos start = mob.blockPosition();
        // The Y argument is 0, but a goal straight above or below leaves no horizontal heading, so
        // a vertical result is refused.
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
        // Example: a landing 3 blocks east gives an x push of 1.2, plus 0.6 upward.
        mob.setDeltaMovement(leap.x / CARRY, 0.6, leap.z / CARRY);
        // The mob is marked as airborne at once, so the next tick treats it as leaping.
        mob.setOnGround(false);
        mob.getNavigation().stop();
        LEAPING.add(mob);
        return true;
    }
}
