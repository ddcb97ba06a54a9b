/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block {
    protected final StateDefinition<Block, BlockState> stateDefinition;

    public Block() {
        stateDefinition = new StateDefinition<>(new BlockState(this));
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public final BlockState defaultBlockState() {
        return stateDefinition.any();
    }
}
