package com.calnovel.mca.block;

import com.calnovel.mca.registry.BlocksMCA;
import com.calnovel.mca.server.Corpses;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A body lying on the ground. The body itself (see {@link Corpses}) is kept by the block entity;
 * breaking the block drops it as a corpse item, and the block's record goes with it.
 */
public class CorpseBlock extends Block implements EntityBlock {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    // Low enough to step over, as the body lies flat.
    private static final VoxelShape SHAPE = Shapes.box(0.0, 0.0, 0.0, 1.0, 0.375, 1.0);

    public CorpseBlock(Properties properties) {
        super(properties);
        // A corpse is placed dry unless a placement sets WATERLOGGED.
        registerDefaultState(stateDefinition.any().setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WATERLOGGED);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged corpse holds a water source; otherwise the block's usual fluid state
        // applies.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.defaultFluidState() : super.getFluidState(state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** The body needs a sturdy floor under it. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Checks the up face of the block below. A slab or stair that is not sturdy on top fails.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, ItemStack tool) {
        // Drops come only from the body in the block entity. Without a Data entity, nothing drops.
        return blockEntity instanceof Data data ? Corpses.drops(level, data) : List.of();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Data(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticks only on the server. The client gets no ticker, so Corpses.tickBlock never runs
        // there.
        return level.isClientSide() ? null : EntityBlock.createTickerHelper(type, BlocksMCA.CORPSE_DATA, (l, pos, s, data) -> Corpses.tickBlock(data));
    }

    /** The body data of a corpse block, and the client's cached preview entity drawn for it. */
    public static class Data extends BlockEntity {
        public CompoundTag body = new CompoundTag();
        /**
         * Client-side cache only. It is set back to null whenever the body changes or is loaded.
         */
        public LivingEntity preview;

        public Data(BlockPos pos, BlockState state) {
            super(BlocksMCA.CORPSE_DATA, pos, state);
        }

        /** A new body also drops the preview so it is rebuilt from the new appearance. */
        public void setBody(CompoundTag body) {
            this.body = body;
            preview = null;
            // Marks the block entity for saving with the new body.
            setChanged();
        }

        /** A broken or replaced corpse block no longer holds its body. */
        @Override
        public void preRemoveSideEffects(BlockPos pos, BlockState state) {
            // Only a server level tells Corpses; on the client, removal does nothing here.
            if (level instanceof ServerLevel world) {
                Corpses.removed(world, pos);
            }
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            // A missing Body gives an empty tag, so body is never null after loading.
            body = input.read("Body", CompoundTag.CODEC).orElseGet(CompoundTag::new);
            preview = null;
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            output.store("Body", CompoundTag.CODEC, body);
        }
    }
}
