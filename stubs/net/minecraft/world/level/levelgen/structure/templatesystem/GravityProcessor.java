/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.levelgen.Heightmap;

/** Sets each block on the ground: its template height above the heightmap, plus the offset. */
public class GravityProcessor extends StructureProcessor {
    private final Heightmap.Types heightmap;
    private final int offset;

    public GravityProcessor(Heightmap.Types heightmap, int offset) {
        this.heightmap = heightmap;
        this.offset = offset;
    }

    @Override
    public StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos offsetPos, BlockPos pivot, StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo current, StructurePlaceSettings settings) {
        BlockPos pos = current.pos();
        // Unlike Minecraft, a ServerLevel keeps the WG heightmap here.
        int y = level.getHeight(heightmap, pos.getX(), pos.getZ()) + offset + original.pos().getY();
        return new StructureTemplate.StructureBlockInfo(new BlockPos(pos.getX(), y, pos.getZ()), current.state(), current.nbt());
    }
}
