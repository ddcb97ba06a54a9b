/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.component;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

/**
 * A mining tool: blocks it is made for break at its speed, and it harvests those of them its tier
 * allows (a block that needs a higher tier, such as obsidian for iron, is not correct for drops).
 */
public record Tool(Predicate<BlockState> mines, Predicate<BlockState> harvests, float speed) {
    public float getMiningSpeed(BlockState state) {
        return mines.test(state) ? speed : 1.0F;
    }

    public boolean isCorrectForDrops(BlockState state) {
        return mines.test(state) && harvests.test(state);
    }
}
