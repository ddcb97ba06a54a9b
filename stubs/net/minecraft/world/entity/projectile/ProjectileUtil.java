/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The nearest entity in the box that the filter accepts and whose (slightly grown) box the segment crosses, within the squared distance. */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        EntityHitResult best = null;
        double bestDistance = maxDistanceSqr;
        // Off a server level this stub finds nothing, while Minecraft also searches client levels.
        if (!(shooter.level() instanceof ServerLevel level)) {
            return null;
        }
        for (Entity entity : level.getEntitiesOfClass(Entity.class, box, e -> e != shooter && filter.test(e))) {
            // Every box grows by 0.3 here, while Minecraft's overload taking a shooter grows each
            // box by that entity's pick radius.
            Vec3 hit = clip(entity.getBoundingBox().inflate(0.3), from, to);
            if (hit != null && from.distanceToSqr(hit) < bestDistance) {
                bestDistance = from.distanceToSqr(hit);
                best = new EntityHitResult(entity, hit);
            }
        }
        return best;
    }

    public static EntityHitResult getEntityHitResult(Level level, Projectile projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        return getEntityHitResult(projectile, from, to, box, filter, Double.MAX_VALUE);
    }

    /** Where the segment enters the box, or null. */
    public static Vec3 clip(AABB box, Vec3 from, Vec3 to) {
        if (box.contains(from)) {
            return from;
        }
        double tMin = 0.0;
        double tMax = 1.0;
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-9) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) {
                    return null;
                }
            } else {
                double t1 = (min[axis] - start[axis]) / delta[axis];
                double t2 = (max[axis] - start[axis]) / delta[axis];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) {
                    return null;
                }
            }
        }
        return from.lerp(to, tMin);
    }
}
