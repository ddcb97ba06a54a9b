/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));
    private static final VoxelShape EMPTY = new VoxelShape(null);

    private Shapes() {
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    /** A shape of one box in world or block units. */
    public static VoxelShape create(AABB box) {
        // A flat box still makes a non-empty shape here, while Minecraft gives the empty shape for
        // it.
        return new VoxelShape(box);
    }

    /** Whether the combination of the two one-box shapes leaves any volume. */
    public static boolean joinIsNotEmpty(VoxelShape first, VoxelShape second, BooleanOp op) {
        boolean a = !first.isEmpty();
        boolean b = !second.isEmpty();
        if (op == BooleanOp.AND) {
            return a && b && first.bounds().intersects(second.bounds());
        }
        if (op == BooleanOp.ONLY_FIRST) {
            return a && (!b || !contains(second.bounds(), first.bounds()));
        }
        if (op == BooleanOp.OR) {
            return a || b;
        }
        return op.apply(a, b) || a && b && !first.bounds().equals(second.bounds());
    }

    private static boolean contains(AABB outer, AABB inner) {
        return outer.minX <= inner.minX && outer.minY <= inner.minY && outer.minZ <= inner.minZ
                && outer.maxX >= inner.maxX && outer.maxY >= inner.maxY && outer.maxZ >= inner.maxZ;
    }

    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return new VoxelShape(new AABB(x0, y0, z0, x1, y1, z1));
    }
}
