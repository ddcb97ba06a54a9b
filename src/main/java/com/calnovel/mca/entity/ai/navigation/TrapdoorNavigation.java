/*
 * Opens closed wooden trapdoors along a villager's path so it can pass. canOpen accepts only
 * unpowered, closed, dry wooden trapdoors resting on dry climbable or sturdy ground. tick checks
 * each of the next three path nodes and the block above it, opening any qualifying trapdoor within
 * 2.5 blocks. Each successful open is added to the DOORS_TO_CLOSE memory.
 */
package com.calnovel.mca.entity.ai.navigation;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.brain.tasks.SmarterOpenDoorsTask;

import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Opens closed wooden trapdoors on the next few nodes of a villager's path.
 */
public final class TrapdoorNavigation {
	private TrapdoorNavigation() {
	}

	/**
	 * Powered, already open, waterlogged or non-wooden trapdoors are refused.
	 */
	public static boolean canOpen(BlockGetter world, BlockPos pos) {
		BlockState state = world.getBlockState(pos);
		if (!(state.getBlock() instanceof TrapDoorBlock) || !state.is(BlockTags.WOODEN_TRAPDOORS)
			|| state.getValue(BlockStateProperties.POWERED)
			|| state.getValue(BlockStateProperties.OPEN) || !world.getFluidState(pos).isEmpty()) {
			return false;
		}
		// Only trapdoors over dry climbable or solid support are opened.
		BlockPos below = pos.below();
		if (!world.getFluidState(below).isEmpty()) return false;
		return world.getBlockState(below).is(BlockTags.CLIMBABLE)
			|| world.getBlockState(below).isFaceSturdy(world, below, Direction.UP);
	}

	public static void tick(VillagerEntityMCA mca) {
		if (!(mca.level() instanceof ServerLevel world)) return;
		Path path = mca.getNavigation().getPath();
		if (path == null || path.isDone()) return;
		// With 10 nodes and next index 8, end is 10, so only nodes 8 and 9 are checked.
		int end = Math.min(path.getNodeCount(), path.getNextNodeIndex() + 3);
		for (int i = path.getNextNodeIndex(); i < end; i++) {
			BlockPos node = path.getNode(i).asBlockPos();
			for (BlockPos pos : new BlockPos[]{node, node.above()}) {
				if (pos.closerToCenterThan(mca.position(), 2.5) && canOpen(world, pos)) {
					BlockState state = world.getBlockState(pos);
					if (!state.getValue(BlockStateProperties.OPEN)
						&& SmarterOpenDoorsTask.setOpen(mca, world, state, pos, true)) {
						// The stored set is copied, or a new one made when absent, then extended
						// and written back; a repeated position adds no duplicate.
						HashSet<GlobalPos> doors = new HashSet<>(mca.getBrain().getMemoryInternal(
							MemoryModuleType.DOORS_TO_CLOSE).orElseGet(HashSet::new));
						doors.add(GlobalPos.of(world.dimension(), pos));
						mca.getBrain().setMemory(MemoryModuleType.DOORS_TO_CLOSE, doors);
					}
				}
			}
		}
	}
}
