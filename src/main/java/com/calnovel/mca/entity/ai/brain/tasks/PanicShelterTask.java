/*
 * Sends a villager somewhere safer during an emergency (panic, busy state, village alarm or raid)
 * or while it stands in rain, by repeatedly writing a WALK_TARGET into its brain. The start check
 * tries destinations in a fixed order: a nearby family member, the current spot, a covered spot in
 * a near village building, any covered spot nearby when no threat is known, and finally a random
 * point away from the threat. The choice is kept in the shared fields shelter, relative, route and
 * requiresIndoor, which canStillUse, tick and stop all read. tick re-issues the route until the
 * villager arrives or stays in one block for too long. stop clears that state and restores the
 * fence pathing malus.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.brain.VillagerTasksMCA;
import com.calnovel.mca.entity.ai.navigation.TerrainSafety;
import com.calnovel.mca.server.FamilyDefense;
import com.calnovel.mca.server.RaiderSocial;
import com.calnovel.mca.server.RainEscort;
import com.calnovel.mca.server.UnderwaterVillageSupport;
import com.calnovel.mca.server.VillageAlarm;
import com.calnovel.mca.server.VillageWarfare;
import com.calnovel.mca.server.world.data.Village;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

public final class PanicShelterTask extends Behavior<VillagerEntityMCA> {
    /**
     * Block the villager walks to when no relative was chosen; tick's arrival test compares the
     * block position with it exactly.
     */
    private BlockPos shelter;
    /**
     * Family member being followed; when set, arrival means within 3 blocks (distance squared 9)
     * instead of reaching shelter.
     */
    private LivingEntity relative;
    /**
     * Route written into the brain each tick; stop compares by identity so it erases only this
     * task's own target, and null ends the run in canStillUse.
     */
    private WalkTarget route;
    /**
     * True when the run started for rain alone; it changes when canStillUse ends the run and
     * suppresses the help message in tick.
     */
    private boolean rainBreak;
    /**
     * When true, both continuing and arriving require the destination to pass sheltered.
     */
    private boolean requiresIndoor;
    private boolean askedForHelp;
    /**
     * Game time before which start checks return false at once, so the costly searches run at most
     * every 20 ticks.
     */
    private long nextSearch;
    /**
     * Rain keeps counting until this time; every tick of real rain pushes it 160 ticks ahead.
     */
    private long rainClearLingerUntil;
    /**
     * Last block position seen by tick; stuckTicks counts consecutive ticks spent in it.
     */
    private BlockPos lastPos;
    private int stuckTicks;

    public PanicShelterTask() {
        // WALK_TARGET only has to be registered, and a run lasts at most 20 * 60 = 1200 ticks.
        super(Map.of(MemoryModuleType.WALK_TARGET, MemoryStatus.REGISTERED), 20 * 60);
    }

    /**
     * Checked both at start and on every continuation, so any of these states ends a run at once.
     */
    private static boolean available(VillagerEntityMCA villager) {
        return FamilyDefense.target(villager).isEmpty()
                && villager.isAlive()
                && !villager.isSleeping()
                && !villager.isKidnapped()
                && !villager.isPassenger()
                && !VillagerTasksMCA.hasMovementOrder(villager)
                && !VillageWarfare.isFunFighting(villager)
                && !RainEscort.isEscorting(villager.getUUID());
    }

    /**
     * Busy or panicking villagers always count; an alarm or raid counts only for villagers that
     * are neither guards nor hostile.
     */
    private static boolean emergency(VillagerEntityMCA villager) {
        return villager.isTooBusyToTalk() || villager.getVillagerBrain().isPanicking()
                || (!villager.isGuard() && !villager.isHostile() && (VillageAlarm.active(villager)
                || VillageAlarm.raidActive(villager)));
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel world, VillagerEntityMCA villager) {
        if (!available(villager) || world.getGameTime() < nextSearch) {
            return false;
        }
        nextSearch = world.getGameTime() + 20;
        boolean emergency = emergency(villager);
        // Rain counts for a short while after it stops
        boolean rain = (world.isRaining() || world.getRainLevel(1) > 0.05F
                || world.getGameTime() < rainClearLingerUntil);
        // Refreshed on every check while it rains, so the linger window starts when the rain
        // stops.
        if (world.isRaining()) {
            rainClearLingerUntil = world.getGameTime() + 160;
        }
        // Rain alone starts a run only if the current spot is exposed and no player conversation
        // or trade is under way.
        rainBreak = !emergency && rain && !sheltered(world, villager, villager.blockPosition())
                && villager.getInteractions().getInteractingPlayer().isEmpty()
                && !villager.isTrading();
        if (!emergency && !rainBreak) {
            return false;
        }
        // Falls back to the nearest village when the villager has no home village.
        Optional<Village> home = villager.getResidency().getHomeVillage().or(() -> Village.findNearest(villager));
        LivingEntity danger = threat(villager);
        if (emergency && home.isPresent()) {
            VillageAlarm.warnNearby(villager, world);
        }
        // First choice: following a relative takes priority over every shelter search below.
        relative = findRelative(world, villager, danger, home.orElse(null));
        if (relative != null) {
            requiresIndoor = mustStayIndoors(villager, danger);
            // Emergencies move at 0.85 and rain at 0.55; close-enough distance is 0 when the
            // villager has to end up indoors, otherwise 2.
            route = new WalkTarget(new EntityTracker(relative, false), emergency ? 0.85F : 0.55F,
                    requiresIndoor ? 0 : 2);
            return true;
        }
        var here = villager.blockPosition();
        // Second choice: stay put if the current spot is sheltered and either there is no threat,
        // or the threat is at least 4 blocks away (squared 16) and not inside the building the
        // villager is in. With a threat but no village this branch is never taken.
        if (sheltered(world, villager, here)
                && (danger == null || (here.distToCenterSqr(danger.position()) >= 16
                        && home.isPresent() && home.get().getBuildingAt(here)
                                .filter(building -> building.containsPos(danger.blockPosition())).isEmpty()))) {
            requiresIndoor = true;
            shelter = here;
            route = new WalkTarget(shelter, 0.55F, 0);
            return true;
        }
        if (home.isPresent()) {
            // Third choice: the six nearest non-grouped buildings whose centers are within 32
            // blocks and whose bounds do not contain the threat, nearest first.
            var buildings = home.get().getBuildings().values().stream()
                    .filter(candidate -> !candidate.getBuildingType().grouped()
                            && candidate.getCenter().distSqr(villager.blockPosition()) <= 32 * 32)
                    .filter(candidate -> danger == null || !candidate.containsPos(danger.blockPosition()))
                    .sorted(Comparator.comparingDouble(candidate -> candidate.getCenter()
                            .distSqr(villager.blockPosition())))
                    .limit(6)
                    .toList();
            for (var candidate : buildings) {
                for (var anchor : List.of(candidate.getCenter(), candidate.getSourceBlock())) {
                    // Probes a 3×5×3 box (45 positions) around each building's center and then its
                    // source block; the first position that passes every check wins.
                    for (var pos : BlockPos.betweenClosed(anchor.offset(-1, -2, -1), anchor.offset(1, 2, 1))) {
                        if (candidate.containsPos(pos)
                                && sheltered(world, villager, pos)
                                && safeFromThreat(villager, pos, danger, home.get())
                                && reachable(villager, pos)) {
                            requiresIndoor = true;
                            shelter = pos.immutable();
                            route = new WalkTarget(shelter, emergency ? 0.85F : 0.55F, 0);
                            return true;
                        }
                    }
                }
            }
        }
        // Fourth choice, only with no known threat: scan a Manhattan box (12 horizontal, 3
        // vertical) and keep positions within 12 blocks in straight-line distance that are
        // sheltered. Only the first 12 of those are path-checked, since limit comes before the
        // reachable filter.
        if (danger == null) {
            var nearby = StreamSupport.stream(
                    BlockPos.withinBoxByManhattanDistance(here, 12, 3, 12).spliterator(), false)
                    .filter(pos -> pos.distSqr(here) <= 12 * 12 && sheltered(world, villager, pos))
                    .map(BlockPos::immutable)
                    .limit(12)
                    .filter(pos -> reachable(villager, pos))
                    .findFirst();
            if (nearby.isPresent()) {
                requiresIndoor = true;
                shelter = nearby.get();
                route = new WalkTarget(shelter, emergency ? 0.85F : 0.55F, 0);
                return true;
            }
        }
        if (danger != null) {
            // Last resort: up to four random points about 14 blocks away horizontally and 5
            // vertically, away from the danger. safeFromThreat requires each to be farther from
            // the danger than the villager is now; the run uses speed 0.9 and no cover
            // requirement.
            for (int attempts = 0; attempts < 4; attempts++) {
                var away = DefaultRandomPos.getPosAway(villager, 14, 5, danger.position());
                if (away == null) {
                    continue;
                }
                var pos = BlockPos.containing(away);
                if (safeFromThreat(villager, pos, danger, home.orElse(null))
                        && reachable(villager, pos)) {
                    requiresIndoor = false;
                    shelter = pos;
                    route = new WalkTarget(shelter, 0.9F, 0);
                    return true;
                }
            }
        }
        // Nothing fit; the 20-tick throttle decides when the next attempt happens.
        return false;
    }

    /**
     * Candidates are living villagers or players within the villager's box inflated by 32 that
     * count as family and are not the threat. They must be sheltered when staying indoors is
     * required and must stand somewhere safeFromThreat allows. The partner sorts first (false
     * orders before true), then the rest by distance, and only the first six are path-checked.
     */
    private LivingEntity findRelative(ServerLevel world, VillagerEntityMCA villager, LivingEntity danger,
            Village home) {
        var partner = villager.getRelationships().getPartnerUUID().orElse(null);
        var mustBeIndoors = mustStayIndoors(villager, danger);
        return world.getEntitiesOfClass(LivingEntity.class, villager.getBoundingBox().inflate(32),
                candidate -> candidate != villager && candidate.isAlive() && candidate != danger
                        && (candidate instanceof VillagerEntityMCA || candidate instanceof ServerPlayer)
                        && RaiderSocial.isFamily(villager, candidate)
                        && (!mustBeIndoors || sheltered(world, villager, candidate.blockPosition()))
                        && safeFromThreat(villager, candidate.blockPosition(), danger, home))
                .stream()
                .sorted(Comparator.<LivingEntity, Boolean>comparing(candidate -> !candidate.getUUID().equals(partner))
                        .thenComparing(candidate -> !RaiderSocial.isFamily(villager, candidate))
                        .thenComparingDouble(villager::distanceToSqr))
                .limit(6)
                .filter(candidate -> reachable(villager, candidate.blockPosition()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Cover is required for rain runs, and for alarms or raids when no specific threat has been
     * located.
     */
    private boolean mustStayIndoors(VillagerEntityMCA villager, LivingEntity danger) {
        return rainBreak || (danger == null && (VillageAlarm.active(villager)
                || VillageAlarm.raidActive(villager)));
    }

    /**
     * Prefers the last attacker if it is alive, on the same level, hit within the last 200 ticks
     * and within 32 blocks; otherwise the remembered nearest hostile if alive; otherwise null.
     */
    private static LivingEntity threat(VillagerEntityMCA villager) {
        var attacker = villager.getLastHurtByMob();
        if (attacker != null && attacker.isAlive() && attacker.level() == villager.level()
                && villager.tickCount - villager.getLastHurtByMobTimestamp() <= 200
                && villager.distanceToSqr(attacker) < 32 * 32) {
            return attacker;
        }
        return villager.getBrain().getMemoryInternal(MemoryModuleType.NEAREST_HOSTILE)
                .filter(LivingEntity::isAlive)
                .orElse(null);
    }

    /**
     * With no threat every spot passes. Otherwise the spot must be at least 4 blocks from the
     * danger, farther away than the villager is now, and not in a building that contains the
     * danger. For example, with the villager 5 blocks off (25) a spot 4.5 blocks off (20.25)
     * fails.
     */
    private static boolean safeFromThreat(VillagerEntityMCA villager, BlockPos pos, LivingEntity danger, Village home) {
        if (danger == null) {
            return true;
        }
        double spotDistance = pos.distToCenterSqr(danger.position());
        return spotDistance >= 16
                && spotDistance > villager.distanceToSqr(danger)
                && (home == null || home.getBuildingAt(pos)
                        .filter(building -> building.containsPos(danger.blockPosition())).isEmpty());
    }

    /**
     * Tries in order: the current block, the sleeping position or HOME memory, 3×5×3 probes in the
     * six nearest buildings within 48 blocks, and then a box scan within 16 blocks (256 squared)
     * that path-checks the first 16 covered spots. Returns null if all of these fail.
     */
    public static BlockPos findIndoorShelter(ServerLevel world, VillagerEntityMCA villager) {
        var here = villager.blockPosition();
        if (sheltered(world, villager, here)) {
            return here;
        }
        var bed = villager.getSleepingPos().or(() -> villager.getBrain().getMemory(MemoryModuleType.HOME)
                .map(GlobalPos::pos));
        if (bed.isPresent() && sheltered(world, villager, bed.get()) && reachable(villager, bed.get())) {
            return bed.get();
        }
        var home = villager.getResidency().getHomeVillage().or(() -> Village.findNearest(villager));
        if (home.isPresent()) {
            var buildings = home.get().getBuildings().values().stream()
                    .filter(building -> !building.getBuildingType().grouped()
                            && building.getCenter().distSqr(here) <= 48 * 48)
                    .sorted(Comparator.comparingDouble(building -> building.getCenter().distSqr(here)))
                    .limit(6)
                    .toList();
            for (var building : buildings) {
                for (var anchor : List.of(building.getCenter(), building.getSourceBlock())) {
                    for (var pos : BlockPos.betweenClosed(anchor.offset(-1, -2, -1), anchor.offset(1, 2, 1))) {
                        if (building.containsPos(pos) && sheltered(world, villager, pos)
                                && reachable(villager, pos)) {
                            return pos.immutable();
                        }
                    }
                }
            }
        }
        return StreamSupport.stream(BlockPos.withinBoxByManhattanDistance(here, 16, 4, 16).spliterator(), false)
                .filter(pos -> pos.distSqr(here) <= 256 && sheltered(world, villager, pos))
                .map(BlockPos::immutable)
                .limit(16)
                .filter(pos -> reachable(villager, pos))
                .findFirst()
                .orElse(null);
    }

    public static boolean reachable(VillagerEntityMCA villager, BlockPos pos) {
        if (villager.blockPosition().equals(pos)) {
            return true;
        }
        // Anything within 4 blocks (squared 16) counts without pathfinding.
        if (villager.blockPosition().distSqr(pos) <= 16) {
            return true;
        }
        var path = villager.getNavigation().createPath(pos, 1);
        // Beyond that, a path built with accuracy 1 is accepted if it reaches the target, ends
        // within 3 blocks of it, or has any node at all.
        return path != null && (path.canReach() || path.getDistToTarget() <= 3 || path.getNodeCount() > 0);
    }

    public static boolean sheltered(ServerLevel world, VillagerEntityMCA villager, BlockPos pos) {
        // The spot needs a loaded chunk, no view of the sky and a solid floor, or it is rejected
        // outright.
        if (!world.hasChunkAt(pos) || world.canSeeSky(pos) || !TerrainSafety.solidFloor(world, pos)) {
            return false;
        }
        if (world.isRaining() && world.isRainingAt(pos)) {
            return false;
        }
        var village = villager.getResidency().getHomeVillage().or(() -> Village.findNearest(villager));
        // Inside a village building these basic checks are enough, and the wall, ceiling and edge
        // tests below are skipped.
        if (village.isPresent() && village.get().getBuildingAt(pos).isPresent()) {
            return true;
        }
        // Outside buildings, any horizontal neighbor that sees the sky means the spot is not
        // covered.
        for (var direction : Direction.Plane.HORIZONTAL) {
            if (world.canSeeSky(pos.relative(direction))) {
                return false;
            }
        }
        // Look for a solid, non-leaf ceiling a few blocks overhead
        boolean ceiling = false;
        // The ceiling is searched 2 to 5 blocks up; the block directly above, where the head is,
        // is not checked, and an unloaded block rejects the spot.
        for (int y = 2; y <= 5; y++) {
            var above = pos.above(y);
            if (!world.hasChunkAt(above)) {
                return false;
            }
            var state = world.getBlockState(above);
            if (!state.isAir() && !state.getCollisionShape(world, above).isEmpty()
                    && !state.is(BlockTags.LEAVES)) {
                ceiling = true;
                break;
            }
        }
        // The spot must also be walled in and free of a dangerous edge (the edge check is relaxed
        // near underwater villages). It must hold no fluid except near underwater villages, and
        // the villager's box moved to the bottom center of pos must not collide with anything.
        return ceiling && enclosed(world, pos)
                && !TerrainSafety.dangerousEdge(world, pos,
                        !UnderwaterVillageSupport.isAroundUnderwaterVillage(world, pos))
                && (UnderwaterVillageSupport.isAroundUnderwaterVillage(world, pos)
                        || world.getFluidState(pos).isEmpty())
                && !world.getBlockCollisions(villager,
                        villager.getBoundingBox().move(Vec3.atBottomCenterOf(pos).subtract(villager.position())))
                        .iterator().hasNext();
    }

    /**
     * Standing in a doorway disqualifies the spot. Each of the four horizontal directions must
     * reach a wall within 8 blocks, meaning a door or a block with both feet and head collision.
     * Meeting a fence, fence gate or wall block, an open sky view, or an unloaded chunk first
     * disqualifies it.
     */
    private static boolean enclosed(ServerLevel world, BlockPos pos) {
        if (world.getBlockState(pos).getBlock() instanceof DoorBlock
                || world.getBlockState(pos.above()).getBlock() instanceof DoorBlock) {
            return false;
        }
        for (var direction : Direction.Plane.HORIZONTAL) {
            boolean wall = false;
            for (int distance = 1; distance <= 8; distance++) {
                var edge = pos.relative(direction, distance);
                if (!world.hasChunkAt(edge)) {
                    return false;
                }
                var feet = world.getBlockState(edge);
                var head = world.getBlockState(edge.above());
                if (feet.is(BlockTags.FENCES) || feet.is(BlockTags.FENCE_GATES) || feet.is(BlockTags.WALLS)) {
                    return false;
                }
                if (feet.getBlock() instanceof DoorBlock || head.getBlock() instanceof DoorBlock
                        || (!feet.getCollisionShape(world, edge).isEmpty()
                                && !head.getCollisionShape(world, edge.above()).isEmpty())) {
                    wall = true;
                    break;
                }
                if (world.canSeeSky(edge)) {
                    return false;
                }
            }
            if (!wall) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean canStillUse(ServerLevel world, VillagerEntityMCA villager, long gameTime) {
        if (route == null || !available(villager)) {
            return false;
        }
        // Uses the same rain linger as the start check, so rain runs don't end the moment rain
        // stops.
        boolean rain = (world.isRaining() || world.getRainLevel(1) > 0.05F || gameTime < rainClearLingerUntil);
        if (world.isRaining()) {
            rainClearLingerUntil = gameTime + 160;
        }
        // A rain run ends once rain is over or an emergency begins, which leaves the next start
        // check to choose an emergency route. An emergency run ends once the emergency passes.
        if (rainBreak ? (!rain || emergency(villager)) : !emergency(villager)) {
            return false;
        }
        // A followed relative that died, changed level or moved beyond 32 blocks ends the run.
        if (relative != null && (!relative.isAlive() || relative.level() != world
                || villager.distanceToSqr(relative) > 32 * 32)) {
            return false;
        }
        // The target is checked again against the current threat, which may have moved next to it
        // or into its building.
        var target = route.getTarget().currentBlockPosition();
        var danger = threat(villager);
        if (danger != null) {
            var home = villager.getResidency().getHomeVillage().or(() -> Village.findNearest(villager)).orElse(null);
            if (target.distToCenterSqr(danger.position()) < 16
                    || (home != null && home.getBuildingAt(target)
                            .filter(building -> building.containsPos(danger.blockPosition())).isPresent())) {
                return false;
            }
        }
        // Covered destinations must stay covered; a flee point or an open follow may continue
        // without that check.
        return (!requiresIndoor && !(relative != null && mustStayIndoors(villager, danger)))
                || sheltered(world, villager, target);
    }

    @Override
    protected void tick(ServerLevel world, VillagerEntityMCA villager, long gameTime) {
        var current = villager.blockPosition();
        // After 25 ticks without changing block position, navigation stops, the route is dropped so
        // the task ends, and nextSearch is cleared. The next start check can then search again
        // right away.
        if (lastPos != null && lastPos.equals(current)) {
            stuckTicks++;
            if (stuckTicks > 25) {
                stuckTicks = 0;
                villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
                villager.getNavigation().stop();
                nextSearch = 0;
                route = null;
                return;
            }
        } else {
            lastPos = current;
            stuckTicks = 0;
        }
        // Arrival means standing in the shelter block exactly, or within 3 blocks of the relative.
        boolean arrived = relative == null ? current.equals(shelter)
                : villager.distanceToSqr(relative) <= 9;
        if (arrived && (!requiresIndoor || sheltered(world, villager, current))) {
            // Standing still at the shelter is not being stuck.
            stuckTicks = 0;
            villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            villager.getNavigation().stop();
            if (relative != null) {
                villager.getLookControl().setLookAt(relative, 30, 30);
                // The help message goes only to a player relative, only once per run, and never on
                // a rain run.
                if (!rainBreak && !askedForHelp && relative instanceof ServerPlayer player) {
                    villager.sendChatMessage(Component.translatable("mca.panic.relative_help"), player);
                    askedForHelp = true;
                }
            }
            return;
        }
        // This makes fence tiles pathable while fleeing (a negative malus would block them); stop
        // restores the default.
        villager.setPathfindingMalus(PathType.FENCE, 0);
        // Rewritten every tick so the route comes back even if the memory was erased or replaced
        // elsewhere.
        villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET, route);
    }

    @Override
    protected void stop(ServerLevel world, VillagerEntityMCA villager, long gameTime) {
        // Erases the walk target only if it is still this task's route, so a target set by another
        // behavior survives.
        if (route != null && villager.getBrain().getMemoryInternal(MemoryModuleType.WALK_TARGET)
                .orElse(null) == route) {
            villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            villager.getNavigation().stop();
        }
        villager.setPathfindingMalus(PathType.FENCE, PathType.FENCE.getMalus());
        shelter = null;
        relative = null;
        route = null;
        askedForHelp = false;
        lastPos = null;
        stuckTicks = 0;
    }
}
