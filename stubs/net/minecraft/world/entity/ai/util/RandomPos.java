/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.util;

import java.util.function.ToDoubleFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Random target positions around a mob, the best by a score out of ten tries. */
public final class RandomPos {
    private RandomPos() {
    }

    /** A random offset within the ranges, turned toward the direction when one is given (within 90 degrees). */
    static BlockPos randomOffset(RandomSource random, int horizontal, int vertical, Vec3 direction) {
        if (direction == null || direction.horizontalDistanceSqr() < 1.0E-6) {
            return new BlockPos(random.nextInt(2 * horizontal + 1) - horizontal, random.nextInt(2 * vertical + 1) - vertical, random.nextInt(2 * horizontal + 1) - horizontal);
        }
        double angle = Math.atan2(direction.z, direction.x) + (random.nextDouble() - 0.5) * Math.PI / 2.0;
        double distance = Math.sqrt(random.nextDouble()) * horizontal;
        return BlockPos.containing(Math.cos(angle) * distance, random.nextInt(2 * vertical + 1) - vertical, Math.sin(angle) * distance);
    }

    static Vec3 generate(PathfinderMob mob, int horizontal, int vertical, Vec3 direction, boolean onLand, ToDoubleFunction<BlockPos> score) {
        BlockPos best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < 10; i++) {
            BlockPos pos = mob.blockPosition().offset(randomOffset(mob.getRandom(), horizontal, vertical, direction));
            if (onLand) {
                pos = moveToGround(mob, pos, vertical);
                if (pos == null) {
                    continue;
                }
            }
            if (mob.level().getBlockState(pos).isSolid()) {
                continue;
            }
            double s = score.applyAsDouble(pos);
            if (s > bestScore) {
                bestScore = s;
                best = pos;
            }
        }
        return best == null ? null : Vec3.atBottomCenterOf(best);
    }

    /** The standable spot in the column nearest the position, or null. */
    static BlockPos moveToGround(PathfinderMob mob, BlockPos pos, int vertical) {
        for (int dy = 0; dy <= vertical; dy++) {
            for (int sign : new int[] {-1, 1}) {
                BlockPos at = pos.offset(0, dy * sign, 0);
                if (!mob.level().getBlockState(at).isSolid() && !mob.level().getBlockState(at.above()).isSolid() && mob.level().getBlockState(at.below()).isSolid()) {
                    return at;
                }
            }
        }
        return null;
    }
}
