/*
 * Decides whether an MCA villager should steer itself through water and, while it should, moves it
 * one breadth-first-search waypoint at a time toward its walk or attack target. The checks build
 * on one another: canControlWater rules out babies and bubble columns, wantsToSwim adds intent,
 * and active adds the water, village, hot tub or combat context that tick requires. Each call to
 * tick works from a per-villager Route cached in ROUTES, and the route is dropped as soon as the
 * villager stops being active. A waypoint is searched again every 10 ticks, or sooner once the
 * villager comes within about 0.55 blocks of it.
 */
package com.calnovel.mca.entity.ai.navigation;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.entity.ai.RangedWeaponHelper;
import com.calnovel.mca.entity.ai.brain.tasks.HotTubTask;
import com.calnovel.mca.entity.ai.brain.tasks.SmarterOpenDoorsTask;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.server.UnderwaterVillageSupport;
import com.google.common.collect.MapMaker;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Swimming navigation for villagers in water. Around underwater villages, on hot tub routes and
 * while chasing a target in water, a short breadth-first search through water, wooden doors and
 * standable air picks the next waypoint toward the walk or attack target.
 */
public final class UnderwaterNavigation {
    /**
     * Guava weak keys let a villager's route be collected along with the entity, and they compare
     * keys by identity.
     */
    private static final Map<VillagerEntityMCA, Route> ROUTES = new MapMaker().weakKeys().makeMap();

    private UnderwaterNavigation() {
    }

    /**
     * True for villagers in the BABY age state, or in UNASSIGNED when isBaby also reports a baby.
     */
    public static boolean isNonSwimmingBaby(Mob entity) {
        return entity instanceof VillagerEntityMCA villager
            && (villager.getAgeState() == AgeState.BABY || villager.getAgeState() == AgeState.UNASSIGNED && villager.isBaby());
    }

    public static boolean canControlWater(Mob entity) {
        if (isNonSwimmingBaby(entity)) {
            return false;
        }

        // Bubble columns push bodies up or down on their own, so no steering inside them.
        var box = entity.getBoundingBox().deflate(0.001);
        // The box is shrunk by 0.001 first so that a face lying exactly on a block boundary does
        // not pull in the neighbouring block; a maxY of 65.0 becomes 64.999, which floors to 64
        // rather than 65.
        for (BlockPos pos : BlockPos.betweenClosed(
            Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
            Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ)
        )) {
            if (entity.level().getBlockState(pos).is(Blocks.BUBBLE_COLUMN)) {
                return false;
            }
        }
        return true;
    }

    public static boolean wantsToSwim(VillagerEntityMCA villager) {
        if (!canControlWater(villager)
            || villager.getInteractions().getInteractingPlayer().isPresent()
            || villager.isSleeping()
            || villager.getVillagerBrain().getMoveState() == MoveState.STAY) {
            return false;
        }

        var walkTarget = villager.getBrain().getMemoryInternal(MemoryModuleType.WALK_TARGET).orElse(null);
        if (walkTarget != null) {
            // Squared tolerance, never below 0.36 (0.6 blocks); a close-enough distance of 2 gives
            // 4.
            double tolerance = Math.max(0.36, walkTarget.getCloseEnoughDist() * walkTarget.getCloseEnoughDist());
            // A distant walk target only counts when the villager is hurried (sprinting or speed
            // above 0.6) or on a hot tub route; otherwise having an attack target alone decides.
            if (villager.position().distanceToSqr(walkTarget.getTarget().currentPosition()) > tolerance
                && (villager.isSprinting()
                || walkTarget.getSpeedModifier() > 0.6f
                || HotTubTask.isUsingHotTubRoute(villager))) {
                return true;
            }
        }
        return villager.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET);
    }

    public static boolean canEnterVillageWater(Mob entity) {
        return entity instanceof VillagerEntityMCA && !isNonSwimmingBaby(entity)
            && UnderwaterVillageSupport.isAroundUnderwaterVillage(entity.level(), entity.blockPosition());
    }

    /**
     * Only guards pursue, and only a live target that is in water in the same level.
     */
    public static boolean combatWaterPursuit(Mob entity) {
        if (!(entity instanceof VillagerEntityMCA villager)
            || !villager.isGuard() || isNonSwimmingBaby(entity)
            || villager.getVillagerBrain().getMoveState() == MoveState.STAY
            || villager.isSleeping() || villager.isPassenger()) {
            return false;
        }

        LivingEntity target = villager.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET).orElse(null);
        return target != null && target.isAlive() && !target.isRemoved()
            && target.level() == villager.level()
            && target.isInWater();
    }

    /**
     * True when the villager is in water near an underwater village but has no reason to swim, so
     * it stays on the floor.
     */
    public static boolean floorWalking(VillagerEntityMCA villager) {
        return villager.isInWater()
            && !wantsToSwim(villager)
            && UnderwaterVillageSupport.isAroundUnderwaterVillage(villager.level(), villager.blockPosition());
    }

    /**
     * Needs swimming intent and water, plus one of three contexts: an underwater village nearby, a
     * hot tub route, or a live target in water while the villager's air supply is above 100.
     */
    public static boolean active(VillagerEntityMCA villager) {
        if (!wantsToSwim(villager) || !villager.isInWater() || villager.isInLava()
            || villager.isPassenger() || villager.isSleeping()) {
            return false;
        }

        LivingEntity target = villager.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET).orElse(null);
        return UnderwaterVillageSupport.isAroundUnderwaterVillage(villager.level(), villager.blockPosition())
            || HotTubTask.isUsingHotTubRoute(villager)
            || target != null && target.isAlive() && target.isInWater() && villager.getAirSupply() > 100;
    }

    public static boolean tick(VillagerEntityMCA villager) {
        if (!active(villager)) {
            // Removing the route means the next activation starts with a fresh Route whose
            // nextSearch is 0, so it searches at once.
            ROUTES.remove(villager);
            return false;
        }

        villager.setJumping(false);
        Brain<Villager> brain = villager.getBrain();
        WalkTarget walkTarget = brain.getMemoryInternal(MemoryModuleType.WALK_TARGET).orElse(null);
        Vec3 target = walkTarget == null ? null : walkTarget.getTarget().currentPosition();
        // A speed of 0.6 is the default when only an attack target supplies a destination.
        double speed = walkTarget == null ? 0.6 : walkTarget.getSpeedModifier();

        if (villager.getVillagerBrain().getMoveState() == MoveState.STAY) {
            target = null;
        }

        LivingEntity aggressiveTarget = brain.getMemoryInternal(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (aggressiveTarget != null && aggressiveTarget.isAlive()
            && villager.getVillagerBrain().getMoveState() == MoveState.MOVE) {
            double range = RangedWeaponHelper.getAttackRangeSquared(villager, 225.0);
            boolean ranged = range > 0.0;
            // Both values are squared distances: a ranged villager closes to 65% of its squared
            // range, while a melee villager closes to 3.0, about 1.73 blocks.
            double preferredDistance = ranged ? range * 0.65 : 3.0;
            double distance = villager.distanceToSqr(aggressiveTarget);
            // Only ranged villagers whose UUID hash falls in one bucket out of three aim high, at
            // 0.7 to 1.3 blocks above the target's feet, swaying slowly with the tick count;
            // floorMod keeps negative hashes in range.
            double aim = ranged && Math.floorMod(villager.getUUID().hashCode(), 3) == 0
                ? 1.0 + Math.sin((villager.tickCount + villager.getId()) * 0.02) * 0.3 : 0.0;
            Vec3 aimPosition = aggressiveTarget.position().add(0.0, aim, 0.0);
            // The villager moves when it is beyond the preferred distance or, if it aims high,
            // when it is more than 0.5 blocks off the aim height.
            if (distance > preferredDistance || aim > 0.0 && Math.abs(villager.getY() - aimPosition.y) > 0.5) {
                target = aimPosition;
            } else {
                // Close enough and aimed: hold position.
                target = null;
            }
        }
        // With no target, or within 0.6 blocks of it, all movement inputs are zeroed, and true
        // still reports that swimming control handled this tick.
        if (target == null || villager.position().distanceToSqr(target) < 0.36) {
            villager.getMoveControl().setWantedPosition(villager.getX(), villager.getY(), villager.getZ(), 0.0);
            villager.setXxa(0.0f);
            villager.setZza(0.0f);
            villager.setYya(0.0f);
            return true;
        }

        Route route = ROUTES.computeIfAbsent(villager, ignored -> new Route());
        BlockPos goal = BlockPos.containing(target);
        // A search runs on schedule, or early once the villager is within sqrt(0.30), about 0.55
        // blocks, of the current waypoint, so it never stalls on a step it has already reached.
        if (villager.tickCount >= route.nextSearch
            || route.waypoint != null && villager.position().distanceToSqr(route.waypoint) < 0.30) {
            route.nextSearch = villager.tickCount + 10;
            route.goal = goal;
            route.waypoint = waypoint(villager, goal);
        }

        Vec3 next = route.waypoint;
        if (next == null) {
            // No reachable step: stop the controller from pushing forward.
            villager.getMoveControl().setWantedPosition(villager.getX(), villager.getY(), villager.getZ(), 0.0);
            return false;
        }
        if (next != null) {
            // Open a wooden door on the way before moving toward the waypoint.
            SmarterOpenDoorsTask.openForSwimming((ServerLevel) villager.level(), villager, next);
            villager.getMoveControl().setWantedPosition(next.x, next.y, next.z, speed);
        }
        return true;
    }

    /**
     * Returns the first step of a path toward the searched block closest to goal, or null when no
     * searched block is closer than the start. For example, with open water and a goal three
     * blocks east, the search reaches the goal, backtracks to the block east of start, and returns
     * that block's bottom center.
     */
    public static Vec3 waypoint(Mob villager, BlockPos goal) {
        BlockPos start = villager.blockPosition();
        ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
        Map<BlockPos, BlockPos> previous = new HashMap<>();
        frontier.add(start);
        previous.put(start, start);

        BlockPos best = start;
        int searched = 0;
        // The count is of blocks taken off the frontier, so at most 256 are expanded per call.
        while (!frontier.isEmpty() && searched++ < 256) {
            BlockPos current = frontier.removeFirst();
            // Because the comparison is strict, an equally close block found later never replaces
            // one found earlier, which keeps paths short.
            if (current.distSqr(goal) < best.distSqr(goal)) {
                best = current;
            }
            if (current.equals(goal)) {
                break;
            }

            for (Direction direction : Direction.values()) {
                BlockPos next = current.relative(direction);
                // The previous map doubles as the visited set, and steps are limited to 10 blocks
                // from start and to loaded chunks.
                if (previous.containsKey(next) || next.distSqr(start) > 100.0
                    || !villager.level().hasChunkAt(next)) {
                    continue;
                }
                // Water, wooden doors and air above a sturdy floor are candidates; the whole
                // entity box must fit there before the step is recorded.
                if (villager.level().getFluidState(next).is(FluidTags.WATER)
                    || canOpenSwimmingDoor(villager, villager.level().getBlockState(next))
                    || villager.level().getBlockState(next).isAir()
                    && villager.level().getBlockState(next.below()).isFaceSturdy(villager.level(), next.below(), Direction.UP)) {
                    Vec3 candidate = Vec3.atBottomCenterOf(next);
                    // The entity's box is shifted so its bottom center lands on the candidate's
                    // bottom center, then tested at that spot.
                    if (!clearSwimmingStep(villager, villager.getBoundingBox().move(candidate.subtract(villager.position())))) {
                        continue;
                    }
                    previous.put(next, current);
                    frontier.addLast(next);
                }
            }
        }

        if (best.equals(start)) {
            return null;
        }
        // The start maps to itself, so the walk back stops at the block whose parent is the start.
        while (!previous.get(best).equals(start)) {
            best = previous.get(best);
        }
        return Vec3.atBottomCenterOf(best);
    }

    /**
     * Only MCA villagers treat wooden doors as passable.
     */
    private static boolean canOpenSwimmingDoor(Mob mob, BlockState state) {
        return mob instanceof VillagerEntityMCA && state.is(BlockTags.WOODEN_DOORS)
            && state.getBlock() instanceof DoorBlock;
    }

    /**
     * A step is clear only inside the world border, with every covered block loaded and no
     * non-door collision shape overlapping the box.
     */
    private static boolean clearSwimmingStep(Mob villager, AABB target) {
        var level = villager.level();
        if (!level.getWorldBorder().isWithinBounds(target)) {
            return false;
        }

        VoxelShape volume = Shapes.create(target);
        CollisionContext context = CollisionContext.of(villager);
        // The 1.0E-7 offset keeps a box ending exactly on a boundary out of the next block; a maxX
        // of 11.0 scans up to block 10.
        for (BlockPos pos : BlockPos.betweenClosed(
            Mth.floor(target.minX), Mth.floor(target.minY), Mth.floor(target.minZ),
            Mth.floor(target.maxX - 1.0E-7), Mth.floor(target.maxY - 1.0E-7), Mth.floor(target.maxZ - 1.0E-7)
        )) {
            if (!level.hasChunkAt(pos)) {
                return false;
            }
            BlockState state = level.getBlockState(pos);
            if (canOpenSwimmingDoor(villager, state)) {
                // Wooden doors get opened on the way, so they don't block the step.
                continue;
            }
            // Collision shapes are block-local, so each one is moved to world coordinates before
            // the overlap test.
            VoxelShape collision = state.getCollisionShape(level, pos, context).move(pos.getX(), pos.getY(), pos.getZ());
            if (Shapes.joinIsNotEmpty(volume, collision, BooleanOp.AND)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Per-villager search cache; nextSearch is measured in the villager's tickCount.
     */
    private static final class Route {
        BlockPos goal;
        Vec3 waypoint;
        int nextSearch;
    }
}
