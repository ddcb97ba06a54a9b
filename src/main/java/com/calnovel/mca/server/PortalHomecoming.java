/*
 * Sends villagers who are in the Nether or the End back toward a home in another dimension. The
 * home is copied into the portal-home state while the villager is in the home's own dimension, so
 * it is still known after a portal trip. In the Nether, tick finds the nearest loaded nether
 * portal, caches it as a Route for 100 ticks, and walks the villager onto it. In the End,
 * returnFromEnd finds the exit portal (cached per level for 200 ticks), walks toward it in
 * 24-block waypoints while the villager keeps getting closer, and then teleports it through the
 * portal. endDestination picks a safe arrival spot near home, and ReturnActivity runs tick as a
 * brain behavior.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.navigation.TerrainSafety;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.MapMaker;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalBlock;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PortalHomecoming {
    private PortalHomecoming() {}

    /**
     * Prefers the stored portal home and falls back to the residency home, so a home stored before
     * a trip wins over whatever residency reports now.
     */
    public static Optional<GlobalPos> home(VillagerEntityMCA person) {
        return person.getPortalHomeState().read("Home", GlobalPos.CODEC)
                .or(() -> person.getResidency().getHome());
    }

    /**
     * Does nothing when residency has no home, so an earlier stored home is kept.
     */
    public static void rememberHome(VillagerEntityMCA person) {
        person.getResidency().getHome().ifPresent(home -> person.getPortalHomeState()
                .store("Home", GlobalPos.CODEC, home));
    }

    /**
     * True only on a server level, in the End or the Nether, with a home elsewhere and a reachable
     * exit; kidnapped, AI-less or pursuing villagers never return.
     */
    public static boolean isReturning(VillagerEntityMCA person) {
        if (person.isKidnapped() || person.isNoAi() || PortalPursuit.active(person)) return false;
        if (person.level() instanceof ServerLevel world) {
            if (world.dimension() == Level.END) {
                // With no known home, a villager in the End still counts as returning, as long as
                // an exit portal was found.
                return home(person).map(home -> home.dimension() != Level.END).orElse(true)
                        && endExit(world) != null;
            }
            return world.dimension() == Level.NETHER
                    && home(person).filter(home -> home.dimension() != Level.NETHER).isPresent()
                    && hasNetherExit(world, person);
        }
        return false;
    }

    /**
     * Checks for any nether portal point of interest within the 128-block square, occupied or not,
     * whose chunk is loaded.
     */
    private static boolean hasNetherExit(ServerLevel world, VillagerEntityMCA person) {
        return world.getPoiManager().getInSquare(type -> type.is(PoiTypes.NETHER_PORTAL),
                        person.blockPosition(), 128, PoiManager.Occupancy.ANY)
                .map(PoiRecord::getPos)
                .anyMatch(world::hasChunkAt);
    }

    public static void tick(VillagerEntityMCA person) {
        if (!(person.level() instanceof ServerLevel world) || !person.isAlive()) return;
        // Refreshes the stored home only when none is stored or the villager stands in the home's
        // dimension, so it is not overwritten while away.
        if (home(person).isEmpty() || home(person).get().dimension() == world.dimension()) {
            rememberHome(person);
        }
        // Drops cached route and progress so the next trip starts from scratch.
        if (!isReturning(person)) {
            ROUTES.remove(person);
            PROGRESS.remove(person);
            return;
        }
        if (person.isSleeping()) person.stopSleeping();
        // Portal cooldown means the villager has just arrived. If it stands inside a portal block,
        // it is sent to a nearby safe non-portal spot; otherwise it stands still until the
        // cooldown ends.
        if (person.isOnPortalCooldown()) {
            AABB box = person.getBoundingBox();
            boolean touchingPortal = false;
            // Scans every block the bounding box overlaps.
            for (BlockPos pos : BlockPos.betweenClosed(
                    BlockPos.containing(box.minX, box.minY, box.minZ),
                    BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
                if (world.getBlockState(pos).is(Blocks.NETHER_PORTAL)
                        || world.getBlockState(pos).is(Blocks.END_PORTAL)) {
                    touchingPortal = true;
                    break;
                }
            }
            if (touchingPortal) {
                // Takes the first safe spot in iteration order within 3 blocks horizontally and 1
                // vertically, not the closest one.
                for (BlockPos candidate : BlockPos.betweenClosed(
                        person.blockPosition().offset(-3, -1, -3),
                        person.blockPosition().offset(3, 1, 3))) {
                    if (TerrainSafety.solidFloor(world, candidate)
                            && TerrainSafety.clear(world, candidate)
                            && !world.getBlockState(candidate).is(Blocks.NETHER_PORTAL)
                            && !world.getBlockState(candidate).is(Blocks.END_PORTAL)
                            && !TerrainSafety.dangerousEdge(world, candidate)) {
                        person.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                                new WalkTarget(candidate.immutable(), 0.65F, 0));
                        return;
                    }
                }
            }
            person.getNavigation().stop();
            person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            return;
        }
        // The End has its own path and never uses the nether portal scan below.
        if (world.dimension() == Level.END) {
            returnFromEnd(world, person);
            return;
        }
        // Remember one route and re-evaluate slowly: portal scans happen only every 100 ticks.
        Route route = ROUTES.get(person);
        // Without a route, nothing happens except on ticks that are multiples of 100. An expired
        // route is still followed until the next such tick.
        if (route == null && person.tickCount % 100 != 0) return;
        if ((route == null || route.expires < world.getGameTime()) && person.tickCount % 100 == 0) {
            BlockPos portal = null;
            if (world.dimension() == Level.NETHER) {
                portal = world.getPoiManager()
                        .getInSquare(type -> type.is(PoiTypes.NETHER_PORTAL),
                                person.blockPosition(), 128, PoiManager.Occupancy.ANY)
                        .map(PoiRecord::getPos)
                        .filter(world::hasChunkAt)
                        .min(Comparator.comparingDouble(pos -> person.distanceToSqr(Vec3.atCenterOf(pos))))
                        .orElse(null);
            }
            // If no loaded portal is found, any expired route stays in the map and keeps being
            // walked.
            if (portal == null) return;
            route = new Route(portal, world.getGameTime() + 100L);
            ROUTES.put(person, route);
        }
        person.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                new WalkTarget(route.portal, 0.65F, 0));
        // Close to the portal, steer straight onto it so the portal block can handle the transfer.
        if (person.distanceToSqr(Vec3.atCenterOf(route.portal)) <= 4.0) {
            person.getMoveControl().setWantedPosition(route.portal.getX() + 0.5,
                    route.portal.getY() + 0.1, route.portal.getZ() + 0.5, 0.65);
        }
    }

    /**
     * Target position plus the game time when it expires. It is used both for nether portals and
     * for End waypoints.
     */
    private record Route(BlockPos portal, long expires) {}

    /**
     * Cached End exit for one level. The portal may be null, so a failed search is also cached.
     */
    private record Exit(BlockPos portal, long expires) {}

    /**
     * Reads exit_portal_location from the encoded dragon fight, defaulting to 0,64,0. It loads the
     * chunks around that point and scans a 9x17x9 box for the first END_PORTAL block.
     */
    private static BlockPos endExit(ServerLevel world) {
        Exit cached = EXITS.get(world);
        if (cached != null && world.getGameTime() < cached.expires()) return cached.portal();
        BlockPos center = new BlockPos(0, 64, 0);
        EnderDragonFight fight = world.getDragonFight();
        if (fight != null) {
            // The location is read back from the fight's codec output rather than from the fight
            // object.
            center = EnderDragonFight.CODEC.encodeStart(NbtOps.INSTANCE, fight).result()
                    .flatMap(tag -> tag instanceof CompoundTag data
                            ? data.read("exit_portal_location", BlockPos.CODEC) : Optional.empty())
                    .orElse(center);
        }
        // Load the chunks around the exit portal, then cache the result for 200 ticks
        // instead of scanning for every waiting entity.
        for (int dx : new int[]{-4, 4}) {
            for (int dz : new int[]{-4, 4}) {
                world.getChunkAt(center.offset(dx, 0, dz));
            }
        }
        BlockPos found = null;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-4, -8, -4), center.offset(4, 8, 4))) {
            if (world.getBlockState(pos).is(Blocks.END_PORTAL)) {
                found = pos.immutable();
                break;
            }
        }
        // A null result is cached too, so a missing portal is looked for again only after 200
        // ticks.
        EXITS.put(world, new Exit(found, world.getGameTime() + 200L));
        return found;
    }

    private static void returnFromEnd(ServerLevel world, VillagerEntityMCA person) {
        // Each villager checks at a slightly different tick, and nobody rescans every single tick.
        if (Math.floorMod(person.tickCount + person.getId(), 20) != 0) return;
        BlockPos portal = endExit(world);
        if (portal == null) return;
        world.getChunkAt(portal);
        // Drop the cached exit if the portal block is no longer there.
        if (!world.getBlockState(portal).is(Blocks.END_PORTAL)) {
            EXITS.remove(world);
            return;
        }
        // The first check records the start time; closest starts at the maximum, so the first
        // measurement always counts as progress.
        Progress progress = PROGRESS.computeIfAbsent(person, p -> new Progress(world.getGameTime()));
        double distance = person.distanceToSqr(Vec3.atCenterOf(portal));
        // Only count progress when the villager gets measurably closer to the portal.
        if (distance + 1.0 < progress.closest) {
            progress.closest = distance;
            progress.since = world.getGameTime();
        }
        // While still far away and making progress, walk to a safe spot up to 24 blocks along
        // the way to the portal; otherwise transfer through the portal directly.
        if (distance > 9.0 && world.getGameTime() - progress.since < 200L) {
            // Shares the ROUTES map with the Nether path; an unexpired waypoint is reused.
            Route route = ROUTES.get(person);
            if (route != null && world.getGameTime() < route.expires()) {
                person.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                        new WalkTarget(route.portal(), 0.65F, 0));
                return;
            }
            BlockPos approach = null;
            double best = Double.MAX_VALUE;
            Vec3 toward = Vec3.atCenterOf(portal).subtract(person.position());
            // Horizontal distance only. For example, with the portal 60 blocks east, the waypoint
            // is 24 blocks east at the portal's height; within 24 blocks, the portal itself is the
            // waypoint.
            double length = Math.sqrt(toward.x * toward.x + toward.z * toward.z);
            BlockPos waypoint = length > 24.0
                    ? BlockPos.containing(person.getX() + toward.x / length * 24.0,
                    portal.getY(), person.getZ() + toward.z / length * 24.0) : portal;
            world.getChunkAt(waypoint);
            // Searches a 7x9x7 box around the waypoint and keeps the safe, loaded, non-portal
            // block that is closest to the portal.
            for (BlockPos pos : BlockPos.betweenClosed(waypoint.offset(-3, -4, -3),
                    waypoint.offset(3, 4, 3))) {
                if (!world.hasChunkAt(pos) || !TerrainSafety.solidFloor(world, pos)
                        || !TerrainSafety.clear(world, pos)
                        || TerrainSafety.dangerousEdge(world, pos)
                        || world.getBlockState(pos).is(Blocks.END_PORTAL)) continue;
                double score = pos.distSqr(portal);
                if (score < best) {
                    best = score;
                    approach = pos.immutable();
                }
            }
            // If no spot is found, nothing is cached and the search runs again at the next 20-tick
            // check.
            if (approach != null) {
                ROUTES.put(person, new Route(approach, world.getGameTime() + 100L));
                person.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                        new WalkTarget(approach, 0.65F, 0));
            }
            return;
        }
        // Asks the End portal block for the destination; the villager is moved only when it gives
        // one.
        var transition = ((EndPortalBlock) Blocks.END_PORTAL).getPortalDestination(world, person, portal);
        if (transition != null) {
            // Clears navigation and cached state before the teleport so nothing stale survives in
            // the new level.
            person.getNavigation().stop();
            person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            ROUTES.remove(person);
            PROGRESS.remove(person);
            person.teleport(transition);
        }
    }

    /**
     * Returns null unless the source is the End and the home is in another dimension whose level
     * exists. It searches a 7x5x7 box around home in rings of growing Manhattan distance from 0 to
     * 8. The largest offset in the box is 3+2+3 = 8, so every block is tried, and the nearest safe
     * spot wins.
     */
    public static TeleportTransition endDestination(ServerLevel source, VillagerEntityMCA person) {
        if (source.dimension() != Level.END) return null;
        GlobalPos home = home(person).orElse(null);
        if (home == null || home.dimension() == Level.END) return null;
        ServerLevel destination = source.getServer().getLevel(home.dimension());
        if (destination == null) return null;
        destination.getChunkAt(home.pos());
        for (int distance = 0; distance <= 8; distance++) {
            for (BlockPos pos : BlockPos.betweenClosed(home.pos().offset(-3, -2, -3),
                    home.pos().offset(3, 2, 3))) {
                int manhattan = Math.abs(pos.getX() - home.pos().getX())
                        + Math.abs(pos.getY() - home.pos().getY())
                        + Math.abs(pos.getZ() - home.pos().getZ());
                if (manhattan != distance
                        || !TerrainSafety.solidFloor(destination, pos)
                        || !TerrainSafety.clear(destination, pos)
                        || TerrainSafety.dangerousEdge(destination, pos)) continue;
                // The arrival plays the portal sound and places a portal ticket at the
                // destination.
                return new TeleportTransition(destination, Vec3.atBottomCenterOf(pos), Vec3.ZERO,
                        person.getYRot(), person.getXRot(),
                        TeleportTransition.PLAY_PORTAL_SOUND.then(TeleportTransition.PLACE_PORTAL_TICKET));
            }
        }
        return null;
    }

    /**
     * Closest squared distance reached so far and the game time of the last real improvement.
     */
    private static final class Progress {
        double closest = Double.MAX_VALUE;
        long since;
        Progress(long now) { since = now; }
    }

    /**
     * Weak keys let unloaded levels and removed villagers drop out. The Guava map compares
     * villagers by identity.
     */
    private static final Map<ServerLevel, Exit> EXITS = new WeakHashMap<>();
    private static final Map<VillagerEntityMCA, Progress> PROGRESS = new WeakHashMap<>();
    private static final Map<VillagerEntityMCA, Route> ROUTES = new MapMaker().weakKeys().makeMap();

    /**
     * Brain behavior with no memory requirements that starts and continues only while isReturning
     * holds, and runs for at most 1200 ticks.
     */
    public static final class ReturnActivity extends Behavior<VillagerEntityMCA> {
        public ReturnActivity() {
            super(ImmutableMap.of(), 1_200);
        }

        @Override
        protected boolean checkExtraStartConditions(ServerLevel level, VillagerEntityMCA person) {
            return isReturning(person);
        }

        @Override
        protected boolean canStillUse(ServerLevel level, VillagerEntityMCA person, long time) {
            return isReturning(person);
        }

        @Override
        protected void tick(ServerLevel level, VillagerEntityMCA person, long time) {
            PortalHomecoming.tick(person);
        }
    }
}
