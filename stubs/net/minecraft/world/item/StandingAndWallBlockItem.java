/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item;

import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;

/** A torch item: on a floor it places the standing block, on a wall side the wall block facing away from the wall. */
public class StandingAndWallBlockItem extends BlockItem {
    private final Block wallBlock;

    public StandingAndWallBlockItem(Block block, Block wallBlock, Item.Properties properties) {
        super(block, properties);
        this.wallBlock = wallBlock;
    }

    @Override
    protected BlockState getPlacementState(UseOnContext context) {
        // Unlike Minecraft, nothing checks that the torch can stay there: the clicked face alone
        // decides.
        return context.getClickedFace().getAxis() != net.minecraft.core.Direction.Axis.Y
                ? wallBlock.defaultBlockState().setValue(WallTorchBlock.FACING, context.getClickedFace()) : super.getPlacementState(context);
    }
}
