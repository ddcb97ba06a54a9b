/*
 * Gives the wall-mounted torch the same waterlogging as the standing underwater torch. Its state
 * holds the wall side and a water flag, and the default faces north and is dry. When the flag is
 * set, the block reports water as its fluid.
 */
package com.calnovel.mca.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** A wall torch that keeps burning in water; FACING is the vanilla wall torch's, so a swap keeps the side. */
public class UnderwaterWallTorchBlock extends WallTorchBlock {
    public static final EnumProperty<Direction> FACING = WallTorchBlock.FACING;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public UnderwaterWallTorchBlock(Properties properties) {
        super(properties);
        // Re-registered after super so that the default names both properties: facing north and
        // not waterlogged.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(WATERLOGGED, false));
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A set flag reports still water. A clear flag keeps the wall torch's own fluid.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.defaultFluidState() : super.getFluidState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // This override replaces the vanilla definition without calling super, so FACING has to be
        // added again here. Without it, the setValue(FACING, ...) in the constructor would throw.
        builder.add(FACING, WATERLOGGED);
    }
}
