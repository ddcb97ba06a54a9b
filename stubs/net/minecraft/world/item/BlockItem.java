/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The item of a block: using it on a block face places the block there (or into a replaceable block). */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /** The state to place for this click. */
    protected BlockState getPlacementState(UseOnContext context) {
        // Ignores the click here; Minecraft asks the block for its placement state.
        return block.defaultBlockState();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = level.getBlockState(context.getClickedPos()).canBeReplaced()
                ? context.getClickedPos() : context.getClickedPos().relative(context.getClickedFace());
        if (!level.getBlockState(pos).canBeReplaced()) {
            return InteractionResult.FAIL;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // The new block is shaped against its neighbours while the spot still holds what was there
        // (such as water).
        BlockState state = Block.updateFromNeighbourShapes(getPlacementState(context), level, pos);
        if (!level.setBlock(pos, state, 11)) {
            return InteractionResult.FAIL;
        }
        context.getItemInHand().consume(1, context.getPlayer());
        return InteractionResult.SUCCESS;
    }
}
