/*
 * Runs a bedtime routine for resident overworld piglins. On each movement tick, beforeMovement
 * checks whether the piglin should rest, claims a free bed head and steers the piglin to it. It
 * tries the assigned home first, within 64 blocks, then up to six of the closest HOME points
 * within 24 blocks. Once the piglin is close and has a clear line to the bed, it starts sleeping.
 * Per-piglin progress lives in a weak map of Bedtime records, and wakeIfNeeded heals and wakes a
 * sleeper once the resting conditions or its bed stop holding.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.server.world.data.PlayerBedClaims;
import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Sends resident overworld piglins to a free nearby bed when it is dark outside.
 */
public final class PiglinSleep {
    /**
     * Search radius in blocks passed to the point-of-interest query for fallback beds. The
     * assigned home uses its own 64-block limit instead.
     */
    private static final int BED_RANGE = 24;

    /**
     * Weak keys let a piglin's record be collected along with the entity without explicit cleanup.
     * A missing entry means no bed is being pursued.
     */
    private static final Map<AbstractPiglin, Bedtime> BEDTIMES = new WeakHashMap<>();

    /**
     * bed is the claimed head block or null. approach is the path this class issued, so it can
     * tell its own navigation from other behaviours'. The three longs are game-time ticks:
     * nextSearch throttles searches, deadline caps a claim at 200 ticks and nextRoute limits
     * repathing to once every 10 ticks.
     */
    private static final class Bedtime {
        BlockPos bed;
        Path approach;
        long nextSearch;
        long deadline;
        long nextRoute;
    }

    private PiglinSleep() {
    }

    /**
     * Returns true when this class controls the piglin's movement this tick, and false to let
     * normal movement run. Example: a claim made at tick 1000 gets deadline 1200 and nextSearch
     * 1060. If the piglin is not asleep by tick 1200, the claim is dropped and a new search runs
     * that same tick because 1060 has passed.
     */
    public static boolean beforeMovement(AbstractPiglin piglin) {
        if (!(piglin.level() instanceof ServerLevel world))
            return false;
        if (!OverworldPiglins.resident(piglin) || !piglin.isAlive()
                || piglin.isNoAi() || piglin.isSleeping())
            return false;
        // When the conditions lapse, the whole record is removed and any path this class started
        // is stopped.
        if (!shouldRest(world, piglin)) {
            Bedtime bedtime = BEDTIMES.remove(piglin);
            if (bedtime != null)
                abandon(piglin, bedtime);
            return false;
        }

        long now = world.getGameTime();
        Bedtime bedtime = BEDTIMES.computeIfAbsent(piglin, ignored -> new Bedtime());
        // A claim ends on timeout or when the bed is no longer free. The record itself is kept, so
        // search throttling carries over.
        if (bedtime.bed != null && (now >= bedtime.deadline || !freeBed(world, bedtime.bed)))
            abandon(piglin, bedtime);
        if (bedtime.bed == null) {
            if (now < bedtime.nextSearch)
                return false;
            // Set before the search, so a failed search is retried only after 60 ticks.
            bedtime.nextSearch = now + 60L;
            BlockPos assignedHome = OverworldPiglins.getHome(piglin);
            if (assignedHome != null && freeBed(world, assignedHome)
                    && piglin.distanceToSqr(Vec3.atCenterOf(assignedHome)) <= 64.0D * 64.0D) {
                boolean besideBed = withinReach(world, piglin, assignedHome);
                // No path is needed when the piglin is already within reach, and approach then
                // stays null.
                Path path = besideBed ? null : piglin.getNavigation().createPath(assignedHome, 1);
                if (besideBed || (path != null && path.canReach() && piglin.getNavigation().moveTo(path, 0.65D))) {
                    bedtime.bed = assignedHome.immutable();
                    bedtime.approach = path;
                    bedtime.deadline = now + 200L;
                    bedtime.nextRoute = now + 10L;
                }
            }
            // Candidates come closest first, have space and pass freeBed. They are capped at six
            // because each one may cost a pathfinding call, and the first that is within reach or
            // reachable wins.
            if (bedtime.bed == null) for (var candidate : world.getPoiManager()
                    .findAllClosestFirstWithType(poi -> poi.is(PoiTypes.HOME),
                            pos -> freeBed(world, pos), piglin.blockPosition(),
                            BED_RANGE, PoiManager.Occupancy.HAS_SPACE)
                    .limit(6)
                    .toList()) {
                BlockPos bed = candidate.getSecond();
                boolean besideBed = withinReach(world, piglin, bed);
                Path path = besideBed ? null : piglin.getNavigation().createPath(bed, 1);
                if (besideBed || (path != null && path.canReach()
                        && piglin.getNavigation().moveTo(path, 0.65D))) {
                    bedtime.bed = bed.immutable();
                    bedtime.approach = path;
                    bedtime.deadline = now + 200L;
                    bedtime.nextRoute = now + 10L;
                    break;
                }
            }
            if (bedtime.bed == null)
                return false;
        }

        BlockPos bed = bedtime.bed;
        // Sleeping needs reach and, unless the bed is the assigned home, a HOME point with space
        // still registered at exactly this position.
        if (withinReach(world, piglin, bed)
                && (bed.equals(OverworldPiglins.getHome(piglin))
                        || world.getPoiManager()
                                .find(poi -> poi.is(PoiTypes.HOME), bed::equals, bed, 1,
                                        PoiManager.Occupancy.HAS_SPACE)
                                .isPresent())) {
            // The claim, walk target and path are cleared before sleeping, and the result reports
            // whether sleep actually began.
            abandon(piglin, bedtime);
            piglin.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            piglin.getBrain().eraseMemory(MemoryModuleType.PATH);
            piglin.getNavigation().stop();
            piglin.startSleeping(bed);
            return piglin.isSleeping();
        }

        if (now >= bedtime.nextRoute) {
            bedtime.nextRoute = now + 10L;
            PathNavigation navigation = piglin.getNavigation();
            // Repaths only when navigation is following some other path or has finished. An
            // unreachable bed abandons the claim.
            if (navigation.getPath() != bedtime.approach || navigation.isDone()) {
                Path path = navigation.createPath(bed, 1);
                if (path == null || !path.canReach()
                        || !navigation.moveTo(path, 0.65D)) {
                    abandon(piglin, bedtime);
                    return false;
                }
                bedtime.approach = path;
            }
        }
        return true;
    }

    /**
     * Sleep continues only while resting conditions hold and the sleeping position is a loaded bed
     * that no player has reserved. An empty sleeping position also wakes the piglin. Any missing
     * health is restored in full before waking.
     */
    public static void wakeIfNeeded(AbstractPiglin piglin) {
        if (!(piglin.level() instanceof ServerLevel world))
            return;
        if (!OverworldPiglins.resident(piglin) || !piglin.isSleeping())
            return;
        if (shouldRest(world, piglin) && !piglin.getSleepingPos()
                .filter(pos -> world.hasChunkAt(pos) && BedCompatibility.isBed(world.getBlockState(pos))
                        && !PlayerBedClaims.reserved(world, pos))
                .isEmpty())
            return;
        if (piglin.getHealth() < piglin.getMaxHealth())
            piglin.heal(piglin.getMaxHealth() - piglin.getHealth());
        piglin.stopSleeping();
    }

    /**
     * Requires darkness, no riding, burning or liquid, no target, no social activity, no attack or
     * avoid memory, and at least 100 ticks since the piglin was last hurt by a mob.
     */
    private static boolean shouldRest(ServerLevel world, AbstractPiglin piglin) {
        return world.isDarkOutside() && !piglin.isPassenger() && !piglin.isOnFire() && !piglin.isInLiquid()
                && piglin.getTarget() == null && !NativeSocial.hasMovementOrConversation(piglin)
                && !piglin.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                && !piglin.getBrain().hasMemoryValue(MemoryModuleType.AVOID_TARGET)
                && (piglin.getLastHurtByMob() == null
                        || piglin.tickCount - piglin.getLastHurtByMobTimestamp() >= 100);
    }

    /**
     * Free means the loaded HEAD half of a bed that is not occupied, not reserved by a player and
     * not an infirmary bed. The chunk check comes first, so an unloaded position is rejected
     * before its block is read.
     */
    public static boolean freeBed(ServerLevel world, BlockPos bed) {
        if (!world.hasChunkAt(bed))
            return false;
        BlockState state = world.getBlockState(bed);
        return BedCompatibility.isBed(state)
                && state.getValue(BedBlock.PART) == BedPart.HEAD
                && !state.getValue(BedBlock.OCCUPIED)
                && !PlayerBedClaims.reserved(world, bed)
                && !InfirmaryCare.isInfirmaryBed(world, bed);
    }

    /**
     * The piglin must be within 2 blocks (squared distance 4.0) of the bed centre. A collider ray
     * from its eyes must either miss, or stop on the bed block or on the block opposite FACING
     * from it.
     */
    private static boolean withinReach(ServerLevel world, AbstractPiglin piglin, BlockPos bed) {
        Vec3 center = Vec3.atCenterOf(bed);
        if (piglin.position().distanceToSqr(center) > 4.0D)
            return false;
        BlockHitResult hit = world.clip(new ClipContext(piglin.getEyePosition(), center,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, piglin));
        return hit.getType() == HitResult.Type.MISS
                || hit.getBlockPos().equals(bed)
                || hit.getBlockPos().equals(bed.relative(world.getBlockState(bed)
                        .getValue(BedBlock.FACING).getOpposite()));
    }

    /**
     * Stops navigation only while it is still on the path this class issued, so movement started
     * by other behaviours is left running.
     */
    private static void abandon(AbstractPiglin piglin, Bedtime bedtime) {
        if (bedtime.approach != null && piglin.getNavigation().getPath() == bedtime.approach)
            piglin.getNavigation().stop();
        bedtime.approach = null;
        bedtime.bed = null;
    }
}
