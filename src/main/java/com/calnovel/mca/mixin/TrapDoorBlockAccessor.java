/*
 * Calls the trapdoor's own sound routine from outside the block, with the opening flag choosing
 * between the open and close sounds.
 */
package com.calnovel.mca.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.TrapDoorBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(TrapDoorBlock.class)
public interface TrapDoorBlockAccessor {
    @Invoker("playSound")
    void mca$playSound(Player player, Level level, BlockPos pos, boolean opening);
}
