/*
 * Computes a unit launch direction for a projectile slowed by drag. It first estimates how many
 * ticks the projectile needs to cover the horizontal distance. The aim point is then shifted by
 * the target's clamped velocity times that many ticks. ArrowTrajectory supplies the elevation,
 * which is combined with the horizontal bearing.
 */
package com.calnovel.mca.entity.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Aims a projectile through water drag, leading the target's motion. */
public final class UnderwaterAim {
    private UnderwaterAim() {}

    public static Vec3 direction(Vec3 origin, LivingEntity target, double speed, double drag) {
        Vec3 relative = target.getBoundingBox().getCenter().subtract(origin);
        double horizontal = relative.horizontalDistance();
        // Under per-tick drag, distance covered after n ticks is speed × (1 − dragⁿ) / (1 − drag);
        // this solves for n. For example, speed 1, drag 0.8 and distance 2 give remaining 0.6 and
        // lead ln 0.6 / ln 0.8 ≈ 2.29 ticks. A remaining value of 0 or less means drag stops the
        // projectile short, so the maximum of 12 is used.
        double remaining = 1 - horizontal * (1 - drag) / speed;
        double lead = remaining > 0 ? Math.log(remaining) / Math.log(drag) : 12;
        // Lead is kept between 1 and 12 ticks, and the velocity terms below are clamped so a fast
        // target cannot push the aim far away.
        lead = Math.clamp(lead, 1, 12);
        Vec3 velocity = target.getDeltaMovement();
        relative = relative.add(
                Math.clamp(velocity.x, -0.25, 0.25) * lead,
                Math.clamp(velocity.y, -0.15, 0.15) * lead,
                Math.clamp(velocity.z, -0.25, 0.25) * lead);
        horizontal = relative.horizontalDistance();
        double theta = ArrowTrajectory.elevation(horizontal, relative.y, speed, drag);
        // A target straight above or below is aimed at vertically. When the aim point coincides
        // with the origin, signum gives a zero vector.
        if (horizontal < 0.001) return new Vec3(0, Math.signum(relative.y), 0);
        return new Vec3(relative.x / horizontal * Math.cos(theta), Math.sin(theta), relative.z / horizontal * Math.cos(theta));
    }
}
