/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Sand, gravel, anvils: fall straight down onto the first block that holds them (at once, in the stand-in). */
public class FallingBlock extends Block {
    public FallingBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        level.scheduleTick(pos, this, 2);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockPos target = pos;
        while (target.getY() > level.getMinY() && isFree(level.getBlockState(target.below()))) {
            target = target.below();
        }
        if (!target.equals(pos)) {
            // Minecraft spawns a falling entity that lands later instead of moving the block here.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            level.setBlock(target, state, 3);
        }
    }

    public static boolean isFree(BlockState state) {
        return state.isAir() || state.canBeReplaced() || !state.getFluidState().isEmpty();
    }
}
