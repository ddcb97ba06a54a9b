/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;

/** An inclusive box of block positions. */
public class BoundingBox {
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;

    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // Inverted corners are swapped here without a word, whereas Minecraft also swaps them but
        // first reports invalid bounds data.
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    public BoundingBox(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ());
    }

    public static BoundingBox fromCorners(Vec3i a, Vec3i b) {
        return new BoundingBox(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ());
    }

    public int minX() {
        return minX;
    }

    public int minY() {
        return minY;
    }

    public int minZ() {
        return minZ;
    }

    public int maxX() {
        return maxX;
    }

    public int maxY() {
        return maxY;
    }

    public int maxZ() {
        return maxZ;
    }

    public boolean isInside(Vec3i pos) {
        return isInside(pos.getX(), pos.getY(), pos.getZ());
    }

    public boolean isInside(int x, int y, int z) {
        return x >= minX() && x <= maxX() && z >= minZ() && z <= maxZ() && y >= minY() && y <= maxY();
    }

    public boolean intersects(BoundingBox o) {
        return maxX() >= o.minX() && minX() <= o.maxX() && maxZ() >= o.minZ() && minZ() <= o.maxZ() && maxY() >= o.minY() && minY() <= o.maxY();
    }

    public BoundingBox inflatedBy(int d) {
        return new BoundingBox(minX() - d, minY() - d, minZ() - d, maxX() + d, maxY() + d, maxZ() + d);
    }

    public BlockPos getCenter() {
        return new BlockPos(minX() + (maxX() - minX() + 1) / 2, minY() + (maxY() - minY() + 1) / 2, minZ() + (maxZ() - minZ() + 1) / 2);
    }

    public int getXSpan() {
        return maxX() - minX() + 1;
    }

    public int getYSpan() {
        return maxY() - minY() + 1;
    }

    public int getZSpan() {
        return maxZ() - minZ() + 1;
    }

    @Override
    public String toString() {
        return "BoundingBox[" + minX() + ", " + minY() + ", " + minZ() + " -> " + maxX() + ", " + maxY() + ", " + maxZ() + "]";
    }
}
