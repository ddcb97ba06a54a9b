/*
 * Sends an idle adult villager to soak for a while in a small, walled pool of water nearby, then
 * puts that villager on a cooldown before the next visit. The start check runs cheap state and
 * timing tests first and only then scans for a tub, storing the chosen block in the destination
 * field, which start turns into a walk target. While the task runs, canStillUse tracks arrival,
 * soaking time and hearts, and stop clears the route and schedules the next visit. Three static
 * weak maps keep per-villager state across task instances: current tub, earliest next visit and
 * last search time.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Chore;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.entity.ai.brain.VillagerTasksMCA;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.phys.Vec3;

public final class HotTubTask extends Behavior<VillagerEntityMCA> {
    /**
     * Holds a villager only while it is routing to a tub: between start and stop, or briefly
     * inside hasTubRoute.
     */
    private static final Map<VillagerEntityMCA, BlockPos> ACTIVE = new WeakHashMap<>();
    /**
     * Game time before which a villager may not start another visit; set in stop.
     */
    private static final Map<VillagerEntityMCA, Long> NEXT_VISIT = new WeakHashMap<>();
    /**
     * Game time of the last search, used to run the costly tub scan at most once per 200 ticks per
     * villager.
     */
    private static final Map<VillagerEntityMCA, Long> LAST_CHECK = new WeakHashMap<>();

    private static final int SEARCH_RADIUS = 10;
    private static final int MIN_POOL_BLOCKS = 2;
    private static final int MAX_POOL_BLOCKS = 8;
    private static final int SOAK_TICKS = 240; // 12 seconds
    private static final int TOTAL_TICKS = 600; // 30 seconds

    private BlockPos destination;
    private long startedAt;
    private long soakingSince;

    public HotTubTask() {
        // The duration passed here is the task's time limit; canStillUse also ends the task once
        // elapsed time passes TOTAL_TICKS.
        super(
                ImmutableMap.of(
                        MemoryModuleType.WALK_TARGET, MemoryStatus.VALUE_ABSENT,
                        MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_ABSENT
                ),
                TOTAL_TICKS
        );
    }

    /**
     * True while the villager is walking to or sitting in a tub, or while hasTubRoute is testing a
     * path.
     */
    public static boolean isUsingHotTubRoute(VillagerEntityMCA person) {
        return ACTIVE.containsKey(person);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, VillagerEntityMCA person) {
        if (!person.isAlive()
                || person.isBaby()
                || person.isSleeping()
                || person.isPassenger()
                || person.getVillagerBrain().getMoveState() != MoveState.MOVE
                || VillagerTasksMCA.isInDanger(person)
                || person.getBrain().hasMemoryValue(MemoryModuleType.HURT_BY)
                || person.getBrain().hasMemoryValue(MemoryModuleType.HURT_BY_ENTITY)
                || person.getBrain().hasMemoryValue(MemoryModuleType.INTERACTION_TARGET)
                || person.getBrain().hasMemoryValue(MemoryModuleType.BREED_TARGET)
                || person.getVillagerBrain().getCurrentJob() != Chore.NONE
                || person.getInteractions().getInteractingPlayer().isPresent()
                || person.getHangoutState().getBooleanOr("Active", false)) {
            return false;
        }

        long now = level.getGameTime();
        // The very negative default lets a villager that was never checked pass the 200-tick gap
        // on its first try.
        if (now < NEXT_VISIT.getOrDefault(person, 0L)
                || now - LAST_CHECK.getOrDefault(person, -4611686018427387904L) < 200L) {
            return false;
        }
        // The time is stored before the random roll, so a failed roll still waits the full 200
        // ticks.
        LAST_CHECK.put(person, now);
        // Only about one in six passed checks goes on to scan, which spreads the scans out
        // further.
        if (person.getRandom().nextInt(6) != 0) {
            return false;
        }

        destination = findNearbyTub(person);
        return destination != null;
    }

    @Override
    protected void start(ServerLevel level, VillagerEntityMCA person, long time) {
        startedAt = level.getGameTime();
        soakingSince = -1L;
        ACTIVE.put(person, destination);
        // Walk target at speed 0.68 with a completion range of 0, so the villager aims for the
        // exact water block.
        person.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(destination, 0.68F, 0));
    }

    @Override
    protected boolean canStillUse(ServerLevel level, VillagerEntityMCA person, long time) {
        // Leaving the water without a walk target means the walk ended or was cleared before the
        // villager arrived.
        if (destination == null
                || !person.isAlive()
                || (!person.isInWater() && !person.getBrain().hasMemoryValue(MemoryModuleType.WALK_TARGET))
                || level.getGameTime() - startedAt > TOTAL_TICKS
                || VillagerTasksMCA.isInDanger(person)
                || person.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                || person.getVillagerBrain().getMoveState() != MoveState.MOVE) {
            return false;
        }

        // A squared distance of 4 or less means the villager is in water within two blocks of the
        // chosen tub block.
        if (person.isInWater() && person.blockPosition().distSqr(destination) <= 4.0D) {
            if (soakingSince < 0L) {
                soakingSince = level.getGameTime();
            }
            // Movement and the walk target are cleared on every soaking tick, so the villager
            // stays put instead of walking back to the exact block.
            person.getNavigation().stop();
            person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            // The soak ends once SOAK_TICKS have passed since the villager first reached the
            // water, even if TOTAL_TICKS has not yet run out.
            if (level.getGameTime() - soakingSince >= SOAK_TICKS) {
                return false;
            }
            if (person.getRandom().nextInt(55) == 0) {
                level.sendParticles(
                        ParticleTypes.HEART,
                        person.getX(),
                        person.getY() + person.getBbHeight() + 0.15D,
                        person.getZ(),
                        1,
                        0.18D,
                        0.08D,
                        0.18D,
                        0.0D
                );
            }
        }
        return true;
    }

    @Override
    protected void stop(ServerLevel level, VillagerEntityMCA person, long time) {
        ACTIVE.remove(person);
        person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        person.getNavigation().stop();
        // The cooldown is 20 times a value from 240 to 719, so the next visit comes between 4800
        // and 14380 ticks later.
        NEXT_VISIT.put(person, level.getGameTime() + 20L * (240 + person.getRandom().nextInt(480)));
        destination = null;
        soakingSince = -1L;
    }

    private static BlockPos findNearbyTub(VillagerEntityMCA person) {
        BlockPos origin = person.blockPosition();
        List<BlockPos> water = new ArrayList<>();
        // Scans a 21 by 5 by 21 box around the villager for water that sits on a block with a
        // sturdy top face.
        for (BlockPos pos : BlockPos.betweenClosed(
                origin.offset(-SEARCH_RADIUS, -2, -SEARCH_RADIUS),
                origin.offset(SEARCH_RADIUS, 2, SEARCH_RADIUS))) {
            if (person.level().getFluidState(pos).is(FluidTags.WATER)
                    && person.level().getBlockState(pos.below()).isFaceSturdy(person.level(), pos.below(), Direction.UP)) {
                water.add(pos.immutable());
            }
        }

        Set<BlockPos> examined = new HashSet<>();
        // Each unvisited water block starts a pool; every pool of 2 to 8 blocks gives its block
        // nearest the villager, and of those that have a path, the nearest overall wins.
        return water.stream()
                .filter(pos -> !examined.contains(pos))
                .map(pos -> poolFrom(person, pos, examined))
                .filter(Objects::nonNull)
                .filter(pool -> pool.size() >= MIN_POOL_BLOCKS && pool.size() <= MAX_POOL_BLOCKS)
                .map(pool -> pool.stream()
                        .min(Comparator.comparingDouble(p -> person.position().distanceToSqr(Vec3.atCenterOf(p))))
                        .orElse(null))
                .filter(Objects::nonNull)
                .filter(pos -> hasTubRoute(person, pos))
                .min(Comparator.comparingDouble(pos -> person.position().distanceToSqr(Vec3.atCenterOf(pos))))
                .orElse(null);
    }

    private static boolean hasTubRoute(VillagerEntityMCA person, BlockPos target) {
        // The villager is marked active while the path is built, so code that checks
        // isUsingHotTubRoute sees the tub route; the finally block clears the mark even if path
        // building throws.
        ACTIVE.put(person, target);
        try {
            return person.getNavigation().createPath(target, 0) != null;
        } finally {
            ACTIVE.remove(person);
        }
    }

    /**
     * Flood-fills horizontally connected supported water from the seed and adds every block it
     * queues to examined, so the caller never starts a second pool from the same body of water.
     */
    private static Set<BlockPos> poolFrom(VillagerEntityMCA person, BlockPos seed, Set<BlockPos> examined) {
        Set<BlockPos> pool = new LinkedHashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(seed);
        examined.add(seed);
        int minX = seed.getX();
        int maxX = seed.getX();
        int minZ = seed.getZ();
        int maxZ = seed.getZ();

        // Filling stops once the pool holds more than MAX_POOL_BLOCKS; a leftover queue then
        // rejects the pool.
        while (!queue.isEmpty() && pool.size() <= MAX_POOL_BLOCKS) {
            BlockPos pos = queue.removeFirst();
            pool.add(pos);
            minX = Math.min(minX, pos.getX());
            maxX = Math.max(maxX, pos.getX());
            minZ = Math.min(minZ, pos.getZ());
            maxZ = Math.max(maxZ, pos.getZ());
            // A span above 3 means more than 4 blocks along X or Z, so long channels and large
            // ponds are rejected early.
            if (maxX - minX > 3 || maxZ - minZ > 3) {
                return null;
            }

            // Only the four horizontal neighbours are followed, so water on other levels forms
            // separate pools.
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos next = pos.relative(direction);
                if (!examined.contains(next)
                        && person.level().getFluidState(next).is(FluidTags.WATER)
                        && person.level().getBlockState(next.below()).isFaceSturdy(person.level(), next.below(), Direction.UP)) {
                    examined.add(next);
                    queue.addLast(next);
                }
            }
        }

        // Water was still waiting to be added, so the pool is larger than the limit.
        if (!queue.isEmpty()) {
            return null;
        }

        // A tub needs enough solid, non-water walls around its water blocks
        int rim = 0;
        for (BlockPos pos : pool) {
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos neighbor = pos.relative(direction);
                if (!person.level().getFluidState(neighbor).is(FluidTags.WATER)
                        && !person.level().getBlockState(neighbor).getCollisionShape(person.level(), neighbor).isEmpty()) {
                    rim++;
                }
            }
        }
        // Example: a 2 by 2 pool has exactly 8 outward faces and needs rim of at least 8, so every
        // one of them must be solid.
        return rim >= pool.size() * 2 ? pool : null;
    }
}
