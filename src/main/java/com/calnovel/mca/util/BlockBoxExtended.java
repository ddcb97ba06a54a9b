/*
 * An inclusive box of block positions that only grows, through encapsulate, and tests membership
 * with an optional margin; its getters report its own grown bounds in place of the superclass's.
 */
package com.calnovel.mca.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * An inclusive box of block positions that can grow to take in more positions; a BoundingBox
 * (whose bounds it overrides) so the game's box helpers take it.
 */
public final class BlockBoxExtended extends BoundingBox {
    private int minX;
    private int minY;
    private int minZ;
    private int maxX;
    private int maxY;
    private int maxZ;

    public BlockBoxExtended(BlockPos a, BlockPos b) {
        // The superclass gets the corners as given, while the own fields sort them per axis:
        // a=(5,0,0) and b=(1,0,0) give minX 1 and maxX 5.
        super(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ());
        minX = Math.min(a.getX(), b.getX());
        minY = Math.min(a.getY(), b.getY());
        minZ = Math.min(a.getZ(), b.getZ());
        maxX = Math.max(a.getX(), b.getX());
        maxY = Math.max(a.getY(), b.getY());
        maxZ = Math.max(a.getZ(), b.getZ());
    }

    /**
     * Widens each axis just enough: taking in x=40 turns 0..10 into 0..40, and a position already
     * inside changes nothing.
     */
    public void encapsulate(BlockPos pos) {
        minX = Math.min(minX, pos.getX());
        minY = Math.min(minY, pos.getY());
        minZ = Math.min(minZ, pos.getZ());
        maxX = Math.max(maxX, pos.getX());
        maxY = Math.max(maxY, pos.getY());
        maxZ = Math.max(maxZ, pos.getZ());
    }

    public boolean isInside(BlockPos pos, int margin) {
        // The margin widens every side and bounds are inclusive: minX 0, maxX 10 and margin 2
        // accept x from -2 to 12.
        return pos.getX() >= minX - margin && pos.getX() <= maxX + margin && pos.getY() >= minY - margin && pos.getY() <= maxY + margin
                && pos.getZ() >= minZ - margin && pos.getZ() <= maxZ + margin;
    }

    /**
     * These overrides report the own fields, so code reading the bounds sees the growth from
     * encapsulate.
     */
    @Override
    public int minX() {
        return minX;
    }

    @Override
    public int minY() {
        return minY;
    }

    @Override
    public int minZ() {
        return minZ;
    }

    @Override
    public int maxX() {
        return maxX;
    }

    @Override
    public int maxY() {
        return maxY;
    }

    @Override
    public int maxZ() {
        return maxZ;
    }
}
