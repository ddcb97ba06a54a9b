/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

/** Reading blocks: the build height and column heights. */
public interface LevelReader extends BlockGetter {
    /**
     * Fixed at the overworld's default range here; Minecraft takes both bounds from the level's
     * dimension type.
     */
    default int getMinY() {
        return -64;
    }

    default int getMaxY() {
        return 319;
    }

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinY() || pos.getY() > getMaxY();
    }

    /** One above the highest block of the column that counts for the heightmap (the bottom when none). */
    default int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, topOfColumn(x, z), z);
        while (cursor.getY() >= getMinY()) {
            if (type.isOpaque().test(getBlockState(cursor))) {
                return cursor.getY() + 1;
            }
            cursor.move(0, -1, 0);
        }
        return getMinY();
    }

    /** The highest height worth scanning in the column. */
    default int topOfColumn(int x, int z) {
        return getMaxY();
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /** Every chunk is loaded in the stand-in. */
    default boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    default boolean hasChunksAt(int minX, int minZ, int maxX, int maxZ) {
        return true;
    }

    default boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    default boolean isWaterAt(BlockPos pos) {
        return getFluidState(pos).is(net.minecraft.tags.FluidTags.WATER);
    }
}
