/*
 * Adds a waterlogged flag to the standing torch so that its block state can hold water. The flag
 * is registered in the state definition and starts false in the default state. It is read back
 * whenever the game asks which fluid fills the block.
 */
package com.calnovel.mca.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** A standing torch that keeps burning in water; waterlogged when placed under water. */
public class UnderwaterTorchBlock extends TorchBlock {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public UnderwaterTorchBlock(Properties properties) {
        super(properties);
        // Re-registers the default state so that it names the new flag and starts dry.
        registerDefaultState(stateDefinition.any().setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The Block constructor calls this before the constructor body runs, so WATERLOGGED
        // already exists when registerDefaultState sets it.
        builder.add(WATERLOGGED);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A set flag reports still water. A clear flag falls back to the torch's own fluid.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.defaultFluidState() : super.getFluidState(state);
    }
}
