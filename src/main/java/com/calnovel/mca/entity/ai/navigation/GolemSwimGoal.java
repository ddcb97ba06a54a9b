/*
 * Swims an iron golem while it is in water, in place of ground navigation. start keeps the
 * navigation target, then stops navigation. On each tick, a living target becomes the destination
 * and is hit when in reach, at most every 20 ticks. Away from underwater villages, the first
 * non-water block up to 16 above takes its place; otherwise the saved destination stays. A
 * waypoint from UnderwaterNavigation is refreshed every 10 ticks or on arrival, and a small thrust
 * toward it is added to velocity.
 */
package com.calnovel.mca.entity.ai.navigation;

import com.calnovel.mca.server.UnderwaterVillageSupport;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.phys.Vec3;

public final class GolemSwimGoal extends Goal {
	private final IronGolem golem;
	private Vec3 waypoint;
	private BlockPos destination;
	private int nextRoute;
	private int nextAttack;

	public GolemSwimGoal(IronGolem golem) {
		this.golem = golem;
		// MOVE and JUMP keep other goals that claim these flags from running alongside.
		setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
	}

	@Override
	public boolean canUse() {
		return golem.isInWater() && !golem.isPassenger() && !golem.isNoAi();
	}

	@Override
	public boolean canContinueToUse() {
		return this.canUse();
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	@Override
	public void start() {
		// Read before stop(), which clears the path and so the target.
		this.destination = golem.getNavigation().getTargetPos();
		golem.getNavigation().stop();
		this.nextRoute = 0;
		golem.setSwimming(true);
	}

	@Override
	public void stop() {
		golem.setSwimming(false);
		waypoint = null;
		destination = null;
		golem.setJumping(false);
	}

	@Override
	public void tick() {
		golem.setJumping(false);
		LivingEntity enemy = golem.getTarget();
		if (enemy != null && enemy.isAlive()) {
			destination = enemy.blockPosition();
			golem.getLookControl().setLookAt(enemy, 30.0F, 30.0F);
			// Reach is the sum of widths, compared squared: widths 1.4 and 0.6 give 2.0, so 4.0.
			double reach = golem.getBbWidth() + enemy.getBbWidth();
			if (golem.distanceToSqr(enemy) <= reach * reach && golem.hasLineOfSight(enemy)
				&& golem.tickCount >= nextAttack
				&& golem.level() instanceof ServerLevel world) {
				nextAttack = golem.tickCount + 20;
				golem.doHurtTarget(world, enemy);
			}
		} else if (!UnderwaterVillageSupport.isAroundUnderwaterVillage(golem.level(), golem.blockPosition())) {
			// Away from underwater villages, head for the first non-water block above.
			BlockPos pos = golem.blockPosition();
			// The scan stops at an unloaded chunk; if every block up to 16 is water, the
			// destination is unchanged.
			for (int up = 1; up <= 16; up++) {
				BlockPos above = pos.above(up);
				if (!golem.level().hasChunkAt(above)) break;
				if (!golem.level().getFluidState(above).is(FluidTags.WATER)) {
					destination = above;
					break;
				}
			}
		}
		if (destination == null) return;
		// 0.4 squared is about 0.63 blocks.
		if (golem.tickCount >= nextRoute || (waypoint != null && golem.position().distanceToSqr(waypoint) < 0.4)) {
			this.nextRoute = golem.tickCount + 10;
			waypoint = UnderwaterNavigation.waypoint(golem, destination);
		}
		if (waypoint == null) return;
		Vec3 delta = waypoint.subtract(golem.position());
		if (delta.lengthSqr() < 0.02) return;
		// Small thrust toward the waypoint with a slight upward bias.
		Vec3 thrust = delta.normalize().scale(0.035);
		golem.setDeltaMovement(golem.getDeltaMovement().add(thrust.x, thrust.y + 0.005, thrust.z));
		golem.setYRot((float) (Math.atan2(delta.z, delta.x) * 180.0 / Math.PI) - 90.0F);
		golem.yBodyRot = golem.getYRot();
	}
}
