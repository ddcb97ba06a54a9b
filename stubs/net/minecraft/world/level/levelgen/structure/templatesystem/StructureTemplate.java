/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A saved piece of blocks, positioned relative to its corner. */
public class StructureTemplate {
    private final List<StructureBlockInfo> blocks;

    public StructureTemplate(List<StructureBlockInfo> blocks) {
        this.blocks = List.copyOf(blocks);
    }

    public List<StructureBlockInfo> blocks() {
        return blocks;
    }

    /** Places every block turned and moved to the origin, through the settings' processors; false when nothing was set. */
    public boolean placeInWorld(ServerLevelAccessor accessor, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings) {
        Level level = accessor.getLevel();
        boolean placed = false;
        for (StructureBlockInfo original : blocks) {
            BlockPos pos = settings.getRotation().rotate(original.pos()).offset(origin);
            if (settings.getBoundingBox() != null && !settings.getBoundingBox().isInside(pos)) {
                continue;
            }
            StructureBlockInfo current = new StructureBlockInfo(pos, original.state(), original.nbt());
            for (StructureProcessor processor : settings.getProcessors()) {
                current = current == null ? null : processor.processBlock(accessor, origin, pivot, original, current, settings);
            }
            if (current == null) {
                continue;
            }
            BlockState state = current.state();
            if (settings.shouldApplyWaterlogging() && state.hasProperty(BlockStateProperties.WATERLOGGED) && level.isWaterAt(current.pos())) {
                state = state.setValue(BlockStateProperties.WATERLOGGED, true);
            }
            // Block-entity data rides along but is never written here; Minecraft loads it into the
            // placed block entity.
            placed |= level.setBlock(current.pos(), state, 2);
        }
        return placed;
    }

    /** One block of a template: position, state and block-entity data (may be null). */
    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }
}
