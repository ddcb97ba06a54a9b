/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** An entity that only shows something; it does not move or take damage on its own. */
public abstract class Display extends Entity {
    private boolean permanentlyInvulnerable;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    public void tick() {
        super.tick();
    }

    public void setPermanentlyInvulnerable(boolean invulnerable) {
        permanentlyInvulnerable = invulnerable;
        setInvulnerable(invulnerable);
    }

    public boolean isPermanentlyInvulnerable() {
        return permanentlyInvulnerable;
    }

    /** Shows one block state. */
    public static class BlockDisplay extends Display {
        private BlockState blockState = Blocks.AIR.defaultBlockState();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public BlockState getBlockState() {
            return blockState;
        }

        public void setBlockState(BlockState state) {
            blockState = state;
        }

        @Override
        protected void addAdditionalSaveData(ValueOutput output) {
            super.addAdditionalSaveData(output);
            output.store("block_state", BlockState.CODEC, blockState);
        }

        @Override
        protected void readAdditionalSaveData(ValueInput input) {
            super.readAdditionalSaveData(input);
            input.read("block_state", BlockState.CODEC).ifPresent(this::setBlockState);
        }
    }
}
