/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public static final com.mojang.serialization.Codec<BlockPos> CODEC = com.mojang.serialization.Codec.of(
            p -> new net.minecraft.nbt.IntArrayTag(new int[]{p.getX(), p.getY(), p.getZ()}),
            tag -> {
                // Decoding casts the tag to an int array and reads three entries, so any other tag
                // or a shorter array throws, where Minecraft's codec answers an error result.
                int[] a = ((net.minecraft.nbt.IntArrayTag) tag).value();
                return new BlockPos(a[0], a[1], a[2]);
            });

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i v) {
        this(v.getX(), v.getY(), v.getZ());
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(Vec3 v) {
        return containing(v.x, v.y, v.z);
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos offset(Vec3i v) {
        return offset(v.getX(), v.getY(), v.getZ());
    }

    public BlockPos relative(Direction direction) {
        return relative(direction, 1);
    }

    public BlockPos relative(Direction direction, int n) {
        return offset(direction.getStepX() * n, direction.getStepY() * n, direction.getStepZ() * n);
    }

    public BlockPos above() {
        return above(1);
    }

    public BlockPos above(int n) {
        return offset(0, n, 0);
    }

    public BlockPos below() {
        return below(1);
    }

    public BlockPos below(int n) {
        return offset(0, -n, 0);
    }

    public BlockPos north() {
        return offset(0, 0, -1);
    }

    public BlockPos south() {
        return offset(0, 0, 1);
    }

    public BlockPos east() {
        return offset(1, 0, 0);
    }

    public BlockPos west() {
        return offset(-1, 0, 0);
    }

    public BlockPos immutable() {
        return this;
    }

    public BlockPos atY(int y) {
        return new BlockPos(getX(), y, getZ());
    }

    public MutableBlockPos mutable() {
        return new MutableBlockPos(getX(), getY(), getZ());
    }

    public Vec3 getCenter() {
        return Vec3.atCenterOf(this);
    }

    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        return betweenClosedStream(a, b).toList();
    }

    public static Iterable<BlockPos> betweenClosed(int x0, int y0, int z0, int x1, int y1, int z1) {
        return betweenClosed(new BlockPos(x0, y0, z0), new BlockPos(x1, y1, z1));
    }

    /**
     * Builds a new BlockPos for every position, with z changing fastest and x slowest, unlike
     * Minecraft, which walks x fastest and z slowest and hands out one reused mutable position.
     */
    public static Stream<BlockPos> betweenClosedStream(BlockPos a, BlockPos b) {
        List<BlockPos> out = new ArrayList<>();
        for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++) {
            for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++) {
                for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++) {
                    out.add(new BlockPos(x, y, z));
                }
            }
        }
        return out.stream();
    }

    public static Stream<BlockPos> betweenClosedStream(net.minecraft.world.phys.AABB box) {
        return betweenClosedStream(containing(box.minX, box.minY, box.minZ), containing(box.maxX, box.maxY, box.maxZ));
    }

    /**
     * Sorts the whole box by Manhattan distance from the center and returns new positions, so ties
     * keep the x, y, z loop order; Minecraft instead yields positions lazily through one reused
     * mutable position.
     */
    public static Iterable<BlockPos> withinManhattan(BlockPos center, int rx, int ry, int rz) {
        return betweenClosedStream(center.offset(-rx, -ry, -rz), center.offset(rx, ry, rz))
                .sorted(java.util.Comparator.comparingInt(p -> p.distManhattan(center))).toList();
    }

    public static Stream<BlockPos> withinManhattanStream(BlockPos center, int rx, int ry, int rz) {
        return java.util.stream.StreamSupport.stream(withinManhattan(center, rx, ry, rz).spliterator(), false);
    }

    /** Every position of the box around the center, nearest (by Manhattan distance) first. */
    public static Iterable<BlockPos> withinBoxByManhattanDistance(BlockPos center, int rx, int ry, int rz) {
        return withinManhattan(center, rx, ry, rz);
    }

    public boolean closerToCenterThan(net.minecraft.world.phys.Vec3 pos, double distance) {
        return distToCenterSqr(pos.x, pos.y, pos.z) < distance * distance;
    }

    public static final class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public MutableBlockPos set(Vec3i v) {
            return set(v.getX(), v.getY(), v.getZ());
        }

        public MutableBlockPos move(Direction d) {
            return set(x + d.getStepX(), y + d.getStepY(), z + d.getStepZ());
        }

        public MutableBlockPos move(int dx, int dy, int dz) {
            return set(x + dx, y + dy, z + dz);
        }

        public MutableBlockPos setY(int y) {
            this.y = y;
            return this;
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(x, y, z);
        }
    }
}
