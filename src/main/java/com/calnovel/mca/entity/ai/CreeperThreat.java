/*
 * Treats a live creeper as dangerous only while it is ignited or swelling. It must also be within
 * blast radius of the observer: 6 blocks, or 12 when powered. The radius is measured to the
 * nearest point of the observer's bounding box, from where the creeper is now or from a projected
 * landing point.
 */
package com.calnovel.mca.entity.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Conservative view of a creeper's blast risk. */
public final class CreeperThreat {
    private CreeperThreat() {}

    public static boolean explodingNear(Creeper creeper, LivingEntity observer) {
        if (!creeper.isAlive() || (!creeper.isIgnited() && creeper.getSwelling(0) <= 0)) return false;
        double radius = creeper.isPowered() ? 12 : 6;
        AABB box = observer.getBoundingBox();
        Vec3 origin = creeper.position();
        if (distanceSquared(origin, box) <= radius * radius) return true;
        // Only a creeper falling faster than 0.08 per tick gets a landing check. The landing point
        // is projected 10 ticks along the current velocity and then 2.2 blocks lower.
        if (creeper.getDeltaMovement().y >= -0.08) return false;
        Vec3 landing = origin.add(creeper.getDeltaMovement().scale(10)).add(0, -2.2, 0);
        return distanceSquared(landing, box) <= radius * radius;
    }

    /**
     * Squared distance to the closest point of the box, which is 0 when the position is inside it.
     * For example, a point at x = 3 beside a box spanning x 0..0.6 gives dx = 2.4.
     */
    private static double distanceSquared(Vec3 position, AABB box) {
        double dx = position.x - Math.clamp(position.x, box.minX, box.maxX);
        double dy = position.y - Math.clamp(position.y, box.minY, box.maxY);
        double dz = position.z - Math.clamp(position.z, box.minZ, box.maxZ);
        return dx * dx + dy * dy + dz * dz;
    }
}
