/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Random standable spots on the ground. */
public final class LandRandomPos {
    private LandRandomPos() {
    }

    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        // The first standable try wins; the game ranks tries by walk target value.
        return RandomPos.generate(mob, horizontal, vertical, null, true, pos -> 0.0);
    }

    public static Vec3 getPosTowards(PathfinderMob mob, int horizontal, int vertical, Vec3 towards) {
        Vec3 direction = towards.subtract(mob.position());
        return RandomPos.generate(mob, horizontal, vertical, direction, true, pos -> -Vec3.atCenterOf(pos).distanceToSqr(towards));
    }

    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 away) {
        Vec3 direction = mob.position().subtract(away);
        return RandomPos.generate(mob, horizontal, vertical, direction, true, pos -> Vec3.atCenterOf(pos).distanceToSqr(away));
    }
}
