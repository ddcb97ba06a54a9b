/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A block's shape: one box (in block units) or nothing. */
public final class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) {
        this.box = box;
    }

    public boolean isEmpty() {
        return box == null;
    }

    public AABB bounds() {
        if (box == null) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        return box;
    }

    public VoxelShape move(double dx, double dy, double dz) {
        return box == null ? this : new VoxelShape(box.move(dx, dy, dz));
    }

    public java.util.List<AABB> toAabbs() {
        // Holds at most one box here, while Minecraft's shapes can list several.
        return box == null ? java.util.List.of() : java.util.List.of(box);
    }

    public double max(net.minecraft.core.Direction.Axis axis) {
        return box == null ? Double.NEGATIVE_INFINITY : switch (axis) {
            case X -> box.maxX;
            case Y -> box.maxY;
            case Z -> box.maxZ;
        };
    }

    public double min(net.minecraft.core.Direction.Axis axis) {
        return box == null ? Double.POSITIVE_INFINITY : switch (axis) {
            case X -> box.minX;
            case Y -> box.minY;
            case Z -> box.minZ;
        };
    }
}
