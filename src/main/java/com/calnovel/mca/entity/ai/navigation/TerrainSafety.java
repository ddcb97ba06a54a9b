package com.calnovel.mca.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;

public final class TerrainSafety {
	private TerrainSafety() {
	}

	public static boolean lavaNear(BlockGetter world, AABB box, double margin) {
		AABB area = box.inflate(margin, 0.0, margin);
		// Scans from 0.6 below the box bottom to 0.1 above it, covering the floor and the feet
		// layer but not the head.
		for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(area.minX, area.minY - 0.6, area.minZ), BlockPos.containing(area.maxX, area.minY + 0.1, area.maxZ))) {
			if (world.getFluidState(pos).is(FluidTags.LAVA)) {
				return true;
			}
		}
		return false;
	}

	public static boolean solidFloor(BlockGetter world, BlockPos feet) {
		BlockPos floor = feet.below();
		// Water or lava at the floor block never counts as floor, even when the block is sturdy.
		return world.getFluidState(floor).isEmpty() && world.getBlockState(floor).isFaceSturdy(world, floor, Direction.UP);
	}

	public static boolean clear(BlockGetter world, BlockPos feet) {
		return world.getFluidState(feet).isEmpty() && world.getFluidState(feet.above()).isEmpty()
			&& world.getBlockState(feet).getCollisionShape(world, feet).isEmpty()
			&& world.getBlockState(feet.above()).getCollisionShape(world, feet.above()).isEmpty();
	}

	public static boolean dangerousEdge(BlockGetter world, BlockPos feet) {
		return dangerousEdge(world, feet, true);
	}

	/**
	 * @param avoidWater whether water beside the feet also counts as dangerous
	 */
	public static boolean dangerousEdge(BlockGetter world, BlockPos feet, boolean avoidWater) {
		// Positions without a floor are never edges, so callers see false rather than danger.
		if (!solidFloor(world, feet)) return false;
		for (Direction direction : Direction.Plane.HORIZONTAL) {
			BlockPos beside = feet.relative(direction);
			// Sides blocked by a solid block cannot be fallen into, so they are skipped.
			if (!world.getBlockState(beside).getCollisionShape(world, beside).isEmpty()) continue;
			if (world.getFluidState(beside).is(FluidTags.LAVA) || world.getFluidState(beside.below()).is(FluidTags.LAVA)
				|| (avoidWater && (world.getFluidState(beside).is(FluidTags.WATER) || world.getFluidState(beside.below()).is(FluidTags.WATER)))) {
				return true;
			}
			// Safe only if a floor or water lies within a short drop.
			boolean supported = false;
			// A drop of up to two blocks onto a floor or into water is tolerated; anything deeper
			// counts as danger.
			for (int drop = 0; drop <= 2; drop++) {
				if (solidFloor(world, beside.below(drop)) || world.getFluidState(beside.below(drop)).is(FluidTags.WATER)) {
					supported = true;
					break;
				}
			}
			if (!supported) return true;
		}
		return false;
	}

	/**
	 * Finds a landing for a short jump across a one- or two-block gap of lava
	 * or air, or returns null when no safe landing exists.
	 */
	public static BlockPos gapLanding(BlockGetter world, BlockPos start, Direction direction) {
		if (!solidFloor(world, start) || !clear(world, start) || dangerousEdge(world, start)) return null;
		// The block just ahead must also be a safe floor to take off from.
		BlockPos lip = start.relative(direction);
		if (!solidFloor(world, lip) || !clear(world, lip)) return null;
		int gap;
		// Counts lava or air cells beyond the lip, stopping at the first one that is not crossable
		// or not clear; a gap of 3 is rejected below.
		for (gap = 0; gap < 3; gap++) {
			BlockPos crossing = start.relative(direction, 2 + gap);
			boolean traversable = world.getFluidState(crossing.below()).is(FluidTags.LAVA)
				|| world.getBlockState(crossing.below()).isAir();
			if (!traversable || !clear(world, crossing)) break;
		}
		// The shore starts right after the gap; for example, with a gap of 2, it is 4 blocks from
		// start.
		if (gap < 1 || gap > 2) return null;
		BlockPos shore = start.relative(direction, gap + 2);
		// The far shore must be a solid, clear five-by-five area.
		Direction across = direction.getClockWise();
		for (int depth = 0; depth < 5; depth++) {
			for (int width = -2; width <= 2; width++) {
				BlockPos floor = shore.relative(direction, depth).relative(across, width);
				if (!solidFloor(world, floor) || !clear(world, floor)) return null;
			}
		}
		// The landing is one block inside the checked area, so the rows on every side are
		// verified.
		BlockPos landing = shore.relative(direction);
		if (dangerousEdge(world, landing)) return null;
		// The jump arc must stay clear of obstacles.
		for (int step = 0; step <= (gap + 3) * 4; step++) {
			double progress = step / ((gap + 3) * 4.0);
			// Samples a parabola that peaks at 7.2 × 0.25 = 1.8 blocks over a horizontal run of
			// gap + 3, four samples per block.
			BlockPos body = BlockPos.containing(start.getX() + 0.5 + direction.getStepX() * (gap + 3) * progress,
				start.getY() + 7.2 * progress * (1.0 - progress),
				start.getZ() + 0.5 + direction.getStepZ() * (gap + 3) * progress);
			if (!clear(world, body)) return null;
		}
		return landing;
	}
}
