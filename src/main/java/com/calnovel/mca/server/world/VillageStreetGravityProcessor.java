/*
 * Moves each template block to the ground found in its own x/z column, keeping the block's height
 * inside the template, so a street follows uneven terrain one column at a time. The shared
 * instance's processBlock calls surface() for each block's column. surface() scans down from the
 * top heightmap. It stops on paths, water, grass or full blocks and passes through slabs, leaves
 * and plants.
 */
package com.calnovel.mca.server.world;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.GravityProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/// Places template blocks on the ground surface, resting on paths, water or solid blocks and passing through slabs and plants.
public final class VillageStreetGravityProcessor extends GravityProcessor {
    /**
     * One shared instance; it holds no fields of its own, so every placement can use it.
     */
    public static final VillageStreetGravityProcessor INSTANCE = new VillageStreetGravityProcessor();

    private VillageStreetGravityProcessor() {
        super(Heightmap.Types.WORLD_SURFACE_WG, -1);
    }

    public static int surface(LevelReader level, int x, int z) {
        // Starts from the higher of the surface and ocean-floor heightmaps so both dry land and
        // water columns begin at their topmost block.
        var top = Math.max(level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z), level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z));
        var cursor = new BlockPos.MutableBlockPos(x, top - 1, z);
        while (cursor.getY() >= level.getMinY()) {
            var state = level.getBlockState(cursor);
            // Paths and water count as ground before the skip list is checked, so a street lands
            // on an existing path or on the water's surface.
            if (state.is(Blocks.DIRT_PATH) || state.is(Blocks.WATER)) return cursor.getY() + 1;
            // Slabs and vegetation are stepped through so blocks rest on the ground below them
            // instead of on a slab or a plant.
            if (state.getBlock() instanceof SlabBlock || state.is(BlockTags.LEAVES) || state.is(BlockTags.FLOWERS) || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS) || state.is(Blocks.FERN) || state.is(Blocks.LARGE_FERN) || state.is(Blocks.BUSH) || state.is(Blocks.DEAD_BUSH)) {
                cursor.move(0, -1, 0);
                continue;
            }
            // Grass blocks count as ground; any other block without a full collision shape, such
            // as air, is passed and the scan goes on down.
            if (state.is(Blocks.GRASS_BLOCK) || state.isCollisionShapeFullBlock(level, cursor)) return cursor.getY() + 1;
            cursor.move(0, -1, 0);
        }
        // If no ground is found down to the minimum build height, the starting height is used.
        return top;
    }

    @Override
    public StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos targetPosition, BlockPos referencePos, StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo processed, StructurePlaceSettings settings) {
        // Passes the template-local position of the original block so its height in the template
        // can be kept.
        return processBlock(level, targetPosition, referencePos, original.pos(), processed, settings);
    }

    public StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos targetPosition, BlockPos referencePos, BlockPos original, StructureTemplate.StructureBlockInfo processed, StructurePlaceSettings settings) {
        var pos = processed.pos();
        // The result is the ground block's height plus the template height: with surface 64, a
        // template block at y 0 replaces the ground at 63 and one at y 1 lands at 64.
        var y = surface(level, pos.getX(), pos.getZ()) - 1 + original.getY();
        return new StructureTemplate.StructureBlockInfo(new BlockPos(pos.getX(), y, pos.getZ()), processed.state(), processed.nbt());
    }
}
