/*
 * Makes a server-side villager sidestep an incoming thrown trident. tick first checks that the
 * villager can react and is not on cooldown. It then picks the trident with the shortest time to
 * closest approach whose path passes within a margin of the villager's body. Next it chooses a
 * perpendicular side with safe footing, pushes the villager's velocity that way, sets a walk
 * target two blocks out and looks toward the thrower. Finally it starts a 16-tick cooldown, stored
 * in a weak map keyed by villager.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.navigation.TerrainSafety;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.phys.Vec3;

public final class TridentDodge {
	private static final double SCAN_RANGE = 14.0;
	/**
	 * Compared with squared speed, so tridents slower than 0.2 blocks per tick are ignored.
	 */
	private static final double MIN_SPEED_SQR = 0.04;
	private static final long COOLDOWN_TICKS = 16;
	/**
	 * Game time before which each villager cannot dodge again; weak keys let entries go once a
	 * villager is no longer referenced elsewhere.
	 */
	private static final Map<VillagerEntityMCA, Long> COOLDOWN_UNTIL = new WeakHashMap<>();

	private TridentDodge() {
	}

	public static void tick(VillagerEntityMCA person) {
		if (!(person.level() instanceof ServerLevel world) || !canReact(person)) return;
		long now = world.getGameTime();
		Long until = COOLDOWN_UNTIL.get(person);
		if (until != null && now < until) return;
		Threat best = findIncomingTrident(world, person);
		if (best == null) return;

		Vec3 dodgeDir = chooseDodgeDirection(world, person, best);
		if (dodgeDir == null) return;

		// The new horizontal velocity keeps a quarter of the current motion and adds the dodge
		// push; the vertical part becomes at least the small hop, which is applied only on dry
		// ground.
		double speed = person.isInWater() ? 0.36 : 0.44;
		double lift = person.onGround() && !person.isInWater() ? 0.22 : 0.0;
		Vec3 current = person.getDeltaMovement();
		person.setDeltaMovement(
				current.x * 0.25 + dodgeDir.x * speed,
				Math.max(current.y, lift),
				current.z * 0.25 + dodgeDir.z * speed
		);
		person.needsSync = true;

		BlockPos sidePos = BlockPos.containing(person.position().add(dodgeDir.scale(2.0)));
		person.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(sidePos, 1.15F, 0));
		// Looks at the thrower when there is one, otherwise at the trident itself.
		Entity lookEntity = best.trident.getOwner() != null ? best.trident.getOwner() : best.trident;
		person.getLookControl().setLookAt(lookEntity, 30.0F, 30.0F);
		COOLDOWN_UNTIL.put(person, now + COOLDOWN_TICKS);
	}

	private static boolean canReact(VillagerEntityMCA person) {
		return person.isAlive()
				&& !person.isNoAi()
				&& !person.isSleeping()
				&& !person.isPassenger()
				&& !person.isKidnapped()
				&& !VillageWarfare.knockedOut(person)
				&& !WaterBucketClutch.active(person);
	}

	private static Threat findIncomingTrident(ServerLevel world, VillagerEntityMCA person) {
		Vec3 center = person.getBoundingBox().getCenter();
		Threat best = null;
		for (ThrownTrident trident : world.getEntitiesOfClass(ThrownTrident.class,
				person.getBoundingBox().inflate(SCAN_RANGE))) {
			if (!trident.isAlive() || trident.isRemoved()) continue;
			Vec3 vel = trident.getDeltaMovement();
			double speedSqr = vel.lengthSqr();
			if (speedSqr < MIN_SPEED_SQR) continue;
			Entity owner = trident.getOwner();
			if (owner == person) continue;
			// Tridents thrown by another MCA villager are skipped unless either villager is
			// hostile.
			if (owner instanceof VillagerEntityMCA ally && !person.isHostile() && !ally.isHostile()) continue;

			// distance along the flight path to the point of closest approach
			double speed = Math.sqrt(speedSqr);
			Vec3 toPerson = center.subtract(trident.position());
			// This is the projection of toPerson onto the unit velocity. For example, with
			// velocity (2,0,0) and the trident 6 blocks behind the center along x, forward is 6
			// and timeToImpact is 3 ticks.
			double forward = toPerson.dot(vel) / speed;
			if (forward <= 0.0 || forward > SCAN_RANGE) continue;

			double timeToImpact = forward / speed;
			Vec3 closest = trident.position().add(vel.scale(timeToImpact));
			Vec3 miss = center.subtract(closest);
			// For a width of 0.6, a horizontal miss beyond 1.32 is ignored; for a height of 1.95,
			// a vertical miss beyond 2.255 is ignored.
			if (Math.hypot(miss.x, miss.z) > person.getBbWidth() * 1.45 + 0.45
					|| Math.abs(miss.y) > person.getBbHeight() * 0.9 + 0.5) continue;
			if (!person.hasLineOfSight(trident)) continue;

			if (best == null || timeToImpact < best.timeToImpact) {
				best = new Threat(trident, vel, toPerson, miss, timeToImpact);
			}
		}
		return best;
	}

	private static Vec3 chooseDodgeDirection(ServerLevel world, VillagerEntityMCA person, Threat threat) {
		Vec3 flatVel = new Vec3(threat.vel.x, 0.0, threat.vel.z);
		// Falls back to the horizontal offset toward the villager when the trident flies nearly
		// vertically; returns no direction when both vectors are near zero.
		Vec3 base = flatVel.lengthSqr() >= 0.0001 ? flatVel : new Vec3(threat.toPerson.x, 0.0, threat.toPerson.z);
		if (base.lengthSqr() < 0.0001) return null;

		// sidestep perpendicular to the flight path, preferring the side the trident would already miss on
		Vec3 perp = new Vec3(-base.z, 0.0, base.x).normalize();
		// Picks the perpendicular on which the miss vector already lies, so the step widens the
		// gap.
		double sideSign = threat.miss.x * perp.x + threat.miss.z * perp.z >= 0.0 ? 1.0 : -1.0;
		Vec3 primary = perp.scale(sideSign);
		if (canDodgeTo(world, person, primary)) return primary;
		Vec3 secondary = primary.scale(-1.0);
		return canDodgeTo(world, person, secondary) ? secondary : null;
	}

	private static boolean canDodgeTo(ServerLevel world, VillagerEntityMCA person, Vec3 dir) {
		Vec3 target = person.position().add(dir.scale(1.3));
		BlockPos feet = BlockPos.containing(target);
		// Rejects a step whose shifted bounding box TerrainSafety.lavaNear flags, using a margin
		// of 0.25.
		if (TerrainSafety.lavaNear(world, person.getBoundingBox().move(dir.scale(1.3)), 0.25)) return false;
		// When swimming, only the block above the target feet must lack a collision shape.
		if (person.isInWater()) {
			return world.getBlockState(feet.above()).getCollisionShape(world, feet.above()).isEmpty();
		}
		if (!TerrainSafety.clear(world, feet)) return false;
		// On land, a solid floor or water at the feet or up to two blocks below is accepted, so
		// drops of at most two blocks are allowed.
		for (int drop = 0; drop <= 2; drop++) {
			BlockPos check = feet.below(drop);
			if (TerrainSafety.solidFloor(world, check) || world.getFluidState(check).is(FluidTags.WATER)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Snapshot of the chosen trident's velocity, offset, miss vector and ticks to closest
	 * approach.
	 */
	private record Threat(ThrownTrident trident, Vec3 vel, Vec3 toPerson, Vec3 miss, double timeToImpact) {
	}
}
