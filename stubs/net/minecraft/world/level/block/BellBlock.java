/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;

/** A bell: using it rings it (see {@link BellBlockEntity}). */
public class BellBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public BellBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The bell rings from any clicked side and awards no stat, while Minecraft first checks
        // that the hit lies on a proper face of the bell.
        return attemptToRing(player, level, pos, hit.getDirection()) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    public boolean attemptToRing(Level level, BlockPos pos, Direction direction) {
        return attemptToRing(null, level, pos, direction);
    }

    /** Rings the bell (a null direction rings it from its facing); false when there is no bell entity. */
    public boolean attemptToRing(Entity ringer, Level level, BlockPos pos, Direction direction) {
        if (!(level.getBlockEntity(pos) instanceof BellBlockEntity bell)) {
            return false;
        }
        // A client-side call still returns true here, while Minecraft returns false unless it runs
        // on the server.
        if (!level.isClientSide()) {
            bell.onHit(direction == null ? level.getBlockState(pos).getValue(FACING) : direction);
            level.playSound(null, pos, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 2.0f, 1.0f);
            level.gameEvent(ringer, GameEvent.BLOCK_CHANGE, pos);
        }
        return true;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BellBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return EntityBlock.createTickerHelper(type, BlockEntityType.BELL, BellBlockEntity::tick);
    }
}
