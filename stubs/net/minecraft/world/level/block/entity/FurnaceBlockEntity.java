/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A furnace (200 ticks a smelt), smoker or blast furnace (100 ticks). */
public class FurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    public FurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.FURNACE, pos, state, 200);
    }

    private FurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int cookTime) {
        super(type, pos, state, cookTime);
    }

    /**
     * Vanilla uses separate SmokerBlockEntity and BlastFurnaceBlockEntity classes here.
     */
    public static FurnaceBlockEntity smoker(BlockPos pos, BlockState state) {
        return new FurnaceBlockEntity(BlockEntityType.SMOKER, pos, state, 100);
    }

    public static FurnaceBlockEntity blastFurnace(BlockPos pos, BlockState state) {
        return new FurnaceBlockEntity(BlockEntityType.BLAST_FURNACE, pos, state, 100);
    }
}
