/*
 * Steers a mob out of water or lava by taking over its movement on each tick. tick first checks
 * active(). When the search timer runs out, or the next route block becomes blocked, it runs
 * findRoute, a breadth-first search within 12 blocks for a dry standing spot, falling back to the
 * first spot with air overhead. It then walks the route block by block, setting velocity directly.
 * The escaping and escapingLava flags carry over between ticks, so control can continue briefly
 * after the mob leaves the fluid, and controlling() reports whether the last tick actually drove
 * the mob.
 */
package com.calnovel.mca.entity.ai.navigation;

import com.calnovel.mca.server.UnderwaterVillageSupport;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

final class FluidEscapeController {
	private static final int RANGE = 12;
	/**
	 * The search loop stops once the visited map holds more than this many positions.
	 */
	private static final int MAX_NODES = 2048;

	private final Mob mob;
	private final Level world;
	private final ArrayDeque<BlockPos> route = new ArrayDeque<>();
	/**
	 * Tick count at or after which the route is recomputed; reset to 0 so the first escaping tick
	 * searches at once.
	 */
	private int nextSearch;
	private boolean escaping;
	/**
	 * Chosen when an escape begins and only ever raised to true afterwards, so lava mode lasts
	 * until active() turns false.
	 */
	private boolean escapingLava;
	private boolean foundShore;
	/**
	 * Cleared at the start of every tick and set only once tick reaches the steering code.
	 */
	private boolean controlling;

	boolean controlling() {
		return controlling && active();
	}

	FluidEscapeController(Mob mob, Level world) {
		this.mob = mob;
		this.world = world;
	}

	/**
	 * Returns false in water the underwater navigation may handle, or near an underwater village
	 * when not in lava; otherwise the mob must not be riding and must be in fluid, or be
	 * mid-escape with lava by its feet or water at or just below them.
	 */
	boolean active() {
		if (mob.isInWater() && !UnderwaterNavigation.canControlWater(mob)) {
			return false;
		}
		if (!mob.isInLava() && UnderwaterVillageSupport.isAroundUnderwaterVillage(world, mob.blockPosition())) {
			return false;
		}
		return !mob.isPassenger() && (mob.isInWater() || mob.isInLava() || (escaping && (TerrainSafety.lavaNear(world, mob.getBoundingBox(), 0.0) || world.getFluidState(mob.blockPosition()).is(FluidTags.WATER) || world.getFluidState(mob.blockPosition().below()).is(FluidTags.WATER))));
	}

	boolean tick() {
		controlling = false;
		if (!active()) {
			route.clear();
			escaping = false;
			escapingLava = false;
			nextSearch = 0;
			return false;
		}
		if (!escaping) {
			escapingLava = mob.isInLava();
		}
		escaping = true;
		if (mob.isInLava()) {
			escapingLava = true;
		}
		mob.setJumping(false);
		boolean lava = escapingLava;
		// A blocked first node or an expired timer forces a new search; searches then repeat at
		// most every 20 ticks.
		if ((!route.isEmpty() && !this.passable(route.peekFirst(), lava)) || mob.tickCount >= this.nextSearch) {
			this.findRoute(lava);
			this.nextSearch = mob.tickCount + 20;
		}
		// Nodes are dropped once the mob is within 0.15 blocks of their bottom centre (squared
		// 0.0225).
		while (!route.isEmpty() && Vec3.atBottomCenterOf(route.peekFirst()).distanceToSqr(mob.position()) < 0.15 * 0.15) {
			route.removeFirst();
		}
		// Without a shore and with the head already out of the fluid, hand
		// control back to the normal ground pathfinder.
		if (!lava && !this.foundShore && !route.isEmpty() && world.getFluidState(BlockPos.containing(mob.getEyePosition())).isEmpty()) {
			route.clear();
			return false;
		}
		// With no shore, no route and the head in air, return without taking control.
		if (!lava && !this.foundShore && route.isEmpty() && world.getFluidState(BlockPos.containing(mob.getEyePosition())).isEmpty()) {
			return false;
		}
		this.controlling = true;
		// Pinning the wanted position to the mob itself at speed 0 stops move control from
		// fighting the velocity set below.
		mob.getMoveControl().setWantedPosition(mob.getX(), mob.getY(), mob.getZ(), 0.0);
		mob.setXxa(0.0F);
		mob.setZza(0.0F);
		// Right after a hit (hurtTime above 7), knockback is left alone while control is still
		// reported.
		if (mob.hurtTime > 7) {
			return true;
		}
		// With no route, the mob rises at 0.06 only if its head is under fluid and 0.25 blocks
		// above its box is free; otherwise it holds still.
		if (route.isEmpty()) {
			boolean headUnderFluid = !world.getFluidState(BlockPos.containing(mob.getEyePosition())).isEmpty();
			boolean canRise = !world.getBlockCollisions(mob, mob.getBoundingBox().move(0.0, 0.25, 0.0)).iterator().hasNext();
			mob.setDeltaMovement(0.0, headUnderFluid && canRise ? 0.06 : 0.0, 0.0);
			return true;
		}
		Vec3 target = Vec3.atBottomCenterOf(route.peekFirst());
		Vec3 delta = target.subtract(mob.position());
		double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
		double speed = lava ? 0.11 : 0.15;
		// Caps horizontal speed: in water a horizontal distance of 0.6 gives scale 0.25, a
		// 0.15-block step.
		double scale = horizontal > speed ? speed / horizontal : 1.0;
		// A height difference of 0.2 gives 0.07; large differences clamp to plus or minus 0.12.
		double vertical = Math.clamp(delta.y * 0.35, -0.12, 0.12);
		// Climb up only onto a real floor (or anywhere while escaping lava).
		if (delta.y > 0.15 && (lava || TerrainSafety.solidFloor(world, route.peekFirst()))) {
			vertical = 0.28;
		}
		// Pressed against a wall on the way to a shore, the mob gets at least 0.30 upward if 0.30
		// blocks of headroom are free.
		if (foundShore && mob.horizontalCollision && delta.y > 0.15 && !world.getBlockCollisions(mob, mob.getBoundingBox().move(0.0, 0.30, 0.0)).iterator().hasNext()) {
			vertical = Math.max(vertical, 0.30);
		}
		mob.setDeltaMovement(delta.x * scale, vertical, delta.z * scale);
		if (!lava && horizontal > 0.02) {
			// Converts the atan2 angle to degrees, minus 90, to face the target; only done in
			// water with more than 0.02 horizontal distance.
			float yaw = (float) (Math.atan2(delta.z, delta.x) * 180.0 / Math.PI) - 90.0F;
			mob.setYRot(yaw);
			mob.setYBodyRot(yaw);
		}
		mob.getLookControl().setLookAt(target.x, target.y + mob.getEyeHeight(), target.z);
		return true;
	}

	/**
	 * A block is passable if its chunk is loaded, it lies inside build height, it has no lava at
	 * or above it (unless in lava mode), and the mob's box moved to its bottom centre hits
	 * nothing.
	 */
	private boolean passable(BlockPos pos, boolean lava) {
		if (!world.hasChunkAt(pos) || pos.getY() < world.getMinY() || pos.getY() >= world.getMaxY()) {
			return false;
		}
		if (!lava && (world.getFluidState(pos).is(FluidTags.LAVA) || world.getFluidState(pos.above()).is(FluidTags.LAVA))) {
			return false;
		}
		return !world.getBlockCollisions(mob, mob.getBoundingBox().move(Vec3.atBottomCenterOf(pos).subtract(mob.position()))).iterator().hasNext();
	}

	/**
	 * The previous map doubles as the visited set and as parent links, with start linked to
	 * itself. The exit is the first node that is floored, clear and lava-free within 0.15; air is
	 * the first node whose eye block and the block above are free of fluid and collision. The
	 * route is rebuilt backwards from the goal and leaves out start.
	 */
	private void findRoute(boolean lava) {
		route.clear();
		BlockPos start = mob.blockPosition();
		ArrayDeque<BlockPos> queue = new ArrayDeque<>();
		Map<BlockPos, BlockPos> previous = new HashMap<>();
		previous.put(start, start);
		queue.add(start);
		BlockPos air = null;
		BlockPos exit = null;
		// UP is tried first, so at each distance rising positions are queued ahead of others.
		Direction[] directions = {Direction.UP, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.DOWN};
		while (!queue.isEmpty() && previous.size() <= MAX_NODES) {
			BlockPos pos = queue.removeFirst();
			if (TerrainSafety.solidFloor(world, pos) && TerrainSafety.clear(world, pos) && !TerrainSafety.lavaNear(world, mob.getBoundingBox().move(Vec3.atBottomCenterOf(pos).subtract(mob.position())), 0.15)) {
				exit = pos;
				break;
			}
			BlockPos eyes = BlockPos.containing(pos.getX() + 0.5, pos.getY() + mob.getEyeHeight(), pos.getZ() + 0.5);
			if (air == null && world.getFluidState(eyes).isEmpty() && world.getFluidState(pos.above()).isEmpty() && world.getBlockState(pos.above()).getCollisionShape(world, pos.above()).isEmpty()) {
				air = pos;
			}
			for (Direction direction : directions) {
				BlockPos next = pos.relative(direction);
				if (Math.abs(next.getX() - start.getX()) <= RANGE && Math.abs(next.getZ() - start.getZ()) <= RANGE && Math.abs(next.getY() - start.getY()) <= RANGE && !previous.containsKey(next) && this.passable(next, lava) && (!world.getFluidState(next).isEmpty() || !world.getFluidState(next.below()).isEmpty() || TerrainSafety.solidFloor(world, next))) {
					previous.put(next, pos);
					queue.addLast(next);
				}
			}
		}
		foundShore = exit != null;
		BlockPos goal = exit != null ? exit : air;
		// When the mob already stands on the exit, start is kept so it centres on its own block.
		if (exit != null && exit.equals(start)) {
			route.add(start);
		}
		while (goal != null && !goal.equals(start)) {
			route.addFirst(goal);
			goal = previous.get(goal);
		}
	}
}
