/*
 * Steers villagers and iron golems through a nether portal after an entity they were attacking,
 * walking toward or following, once that entity crosses between the overworld and the nether.
 * `beforeTeleport` collects candidates in an in-memory weak map keyed by the departing entity.
 * `afterTeleport` turns them into trips keyed by pursuer UUID and saved in overworld data. `tick`
 * runs every tenth overworld tick. It keeps the chunks involved loaded, refreshes positions,
 * decides when a trip turns to returning, and walks each pursuer to a portal, the target or a
 * clear spot. The two teleport hooks must be called in that order for the same entity.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.entity.ai.navigation.TerrainSafety;
import com.calnovel.mca.util.WorldUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.behavior.PositionTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Persistent state of mobs pursuing a target through nether portals. */
public final class PortalPursuit extends SavedData {
    /**
     * The portal block the target entered, and the mobs found near it just before the crossing.
     */
    private record Departure(GlobalPos portal, List<Candidate> followers) {}
    /**
     * `combat` means the mob's attack target was the entity and `follow` means its
     * `PLAYER_FOLLOWING` memory held it. `closeEnough` comes from a walk target tracking it, else
     * 2, and `start` is the mob's own position.
     */
    private record Candidate(UUID id, boolean combat, boolean follow, int closeEnough, GlobalPos start) {}
    /**
     * Weak keys let a departure whose `afterTeleport` never comes disappear with its entity;
     * nothing here is saved.
     */
    private static final Map<Entity, Departure> DEPARTURES = new WeakHashMap<>();

    /**
     * One trip per pursuer UUID; `beforeTeleport` skips mobs that already have one.
     */
    private final Map<UUID, Trip> trips = new HashMap<>();

    /**
     * `origin` is where the pursuer started and `entry` the portal the target went in by. `exit`
     * is the portal nearest where the target came out, and `last`/`targetLast` are the latest
     * known positions. `arrived` is set once the pursuer itself reaches a dimension other than its
     * origin. `started` and `seen` are overworld game times.
     */
    private static final class Trip {
        UUID target;
        GlobalPos origin;
        GlobalPos entry;
        GlobalPos exit;
        GlobalPos last;
        GlobalPos targetLast;
        boolean combat;
        boolean follow;
        boolean returning;
        boolean arrived;
        int closeEnough;
        long started;
        long seen;
    }

    private PortalPursuit(ServerLevel level) {}
    /**
     * A saved entry whose key or Target is not a UUID, or which lacks any of the five positions,
     * is dropped alone; the rest still load.
     */
    private PortalPursuit(ServerLevel level, CompoundTag nbt) {
        for (String key : nbt.keySet()) {
            try {
                CompoundTag tag = nbt.getCompoundOrEmpty(key);
                Trip trip = new Trip();
                trip.target = UUID.fromString(tag.getStringOr("Target", ""));
                trip.origin = tag.read("Origin", GlobalPos.CODEC).orElseThrow();
                trip.entry = tag.read("Entry", GlobalPos.CODEC).orElseThrow();
                trip.exit = tag.read("Exit", GlobalPos.CODEC).orElseThrow();
                trip.last = tag.read("Last", GlobalPos.CODEC).orElseThrow();
                trip.targetLast = tag.read("TargetLast", GlobalPos.CODEC).orElseThrow();
                trip.combat = tag.getBooleanOr("Combat", false);
                trip.follow = tag.getBooleanOr("Follow", false);
                trip.returning = tag.getBooleanOr("Returning", false);
                // `CloseEnough` defaults to 2, the same default `beforeTeleport` uses.
                trip.arrived = tag.getBooleanOr("Arrived", false); trip.closeEnough = tag.getIntOr("CloseEnough", 2);
                trip.started = tag.getLongOr("Started", 0L);
                // Without a Seen value, unseen time is counted from the start of the trip.
                trip.seen = tag.getLongOr("Seen", trip.started);
                trips.put(UUID.fromString(key), trip);
            } catch (IllegalArgumentException | NoSuchElementException ignored) {
            }
        }
    }

    /**
     * Each trip is written under its pursuer's UUID string with the same keys the loading
     * constructor reads.
     */
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
        trips.forEach((id, p) -> {
            CompoundTag tag = new CompoundTag(); tag.putString("Target", p.target.toString());
            tag.store("Origin", GlobalPos.CODEC, p.origin); tag.store("Entry", GlobalPos.CODEC, p.entry);
            tag.store("Exit", GlobalPos.CODEC, p.exit); tag.store("Last", GlobalPos.CODEC, p.last);
            tag.store("TargetLast", GlobalPos.CODEC, p.targetLast); tag.putBoolean("Combat", p.combat);
            tag.putBoolean("Follow", p.follow); tag.putBoolean("Returning", p.returning);
            tag.putBoolean("Arrived", p.arrived);
            tag.putInt("CloseEnough", p.closeEnough); tag.putLong("Started", p.started);
            tag.putLong("Seen", p.seen); nbt.put(id.toString(), tag);
        });
        return nbt;
    }

    /**
     * Stored in overworld data whatever dimension the mobs are in; the first factory loads from a
     * tag, the second starts empty.
     */
    private static PortalPursuit get(MinecraftServer server) {
        return WorldUtils.loadData(server.overworld(), (tag, provider) -> new PortalPursuit(server.overworld(), tag),
                PortalPursuit::new, "mca_portal_pursuit");
    }

    private static GlobalPos position(Entity entity) {
        return GlobalPos.of(entity.level().dimension(), entity.blockPosition());
    }

    /**
     * Only true on the server and only while a trip exists for this mob.
     */
    public static boolean active(Mob mob) {
        return mob.level() instanceof ServerLevel level && get(level.getServer()).trips.containsKey(mob.getUUID());
    }
    /**
     * Pursuers must be villagers or iron golems that are alive, have AI and ride nothing;
     * villagers must also not be kidnapped or set to STAY. In `tick`, losing this turns a trip to
     * returning.
     */
    private static boolean eligible(Mob mob) {
        return (mob instanceof VillagerEntityMCA || mob instanceof IronGolem) && mob.isAlive() && !mob.isNoAi()
                && !mob.isPassenger()
                && (!(mob instanceof VillagerEntityMCA p)
                || !p.isKidnapped() && p.getVillagerBrain().getMoveState() != MoveState.STAY);
    }

    /**
     * Prefers the mob's direct target, then its `ATTACK_TARGET` memory; a null memory result
     * counts as no target.
     */
    private static Entity attack(Mob mob) { if (mob.getTarget() != null) return mob.getTarget();
        Optional<LivingEntity> memory = mob.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET);
        return memory == null ? null : memory.orElse(null); }

    /**
     * Acts only for a server-side move between two different levels, overworld to nether or back.
     * The entity must have a portal process whose entry block is still a nether portal.
     */
    public static void beforeTeleport(Entity entity, TeleportTransition transition) {
        if (!(entity.level() instanceof ServerLevel source) || source == transition.newLevel()) return;
        if (!(source.dimension() == Level.NETHER && transition.newLevel().dimension() == Level.OVERWORLD
                || source.dimension() == Level.OVERWORLD && transition.newLevel().dimension() == Level.NETHER)) return;
        if (entity.portalProcess == null) return;
        BlockPos entry = entity.portalProcess.getEntryPosition();
        if (!source.getBlockState(entry).is(Blocks.NETHER_PORTAL)) return;
        List<Candidate> followers = new ArrayList<>();
        // Looks for pursuers within 64 blocks of the departing entity's box.
        for (Mob mob : source.getEntitiesOfClass(Mob.class,
                entity.getBoundingBox().inflate(64), PortalPursuit::eligible)) {
            // The entity itself and mobs already on a trip are never added twice.
            if (mob == entity || active(mob)) continue;
            boolean combat = attack(mob) == entity;
            boolean follow = false; int closeEnough = 2;
            Optional<WalkTarget> walk = mob.getBrain().getMemoryInternal(MemoryModuleType.WALK_TARGET);
            // A walk target counts only when it tracks this very entity; its close-enough distance
            // then replaces the default 2.
            boolean walking = walk != null && walk.filter(w -> {
                PositionTracker target = w.getTarget();
                return target instanceof EntityTracker tracker && tracker.getEntity() == entity;
            }).isPresent();
            if (walking) closeEnough = walk.get().getCloseEnoughDist();
            if (mob instanceof VillagerEntityMCA person) {
                Optional<Player> followed = person.getBrain()
                        .getMemoryInternal(MemoryModuleTypeMCA.PLAYER_FOLLOWING);
                follow = followed != null && followed.filter(p -> p == entity).isPresent();
            }
            // A mob needs at least one of the three links to be recorded, and all three flags are
            // kept.
            if (combat || walking || follow)
                followers.add(new Candidate(mob.getUUID(), combat, follow, closeEnough, position(mob)));
        }
        // `putIfAbsent` keeps the first record if this runs again for the same entity before
        // `afterTeleport`.
        DEPARTURES.putIfAbsent(entity, new Departure(GlobalPos.of(source.dimension(), entry), followers));
    }

    /**
     * The departure is removed first, so it is consumed even when the transfer produced no entity.
     * If the transferred entity is itself a pursuer, its position is updated. A following villager
     * gets its leader back in `PLAYER_FOLLOWING` when that player is online. Landing outside its
     * origin dimension marks it arrived and records the nearby portal as exit.
     */
    public static void afterTeleport(Entity oldEntity, Entity transferred) {
        Departure departure = DEPARTURES.remove(oldEntity);
        if (transferred == null || !(transferred.level() instanceof ServerLevel level)) return;
        PortalPursuit data = get(level.getServer());
        long now = level.getServer().overworld().getGameTime();
        Trip own = data.trips.get(transferred.getUUID());
        if (own != null) {
            own.last = position(transferred);
            if (own.follow && !own.returning && transferred instanceof VillagerEntityMCA person) {
                ServerPlayer leader = level.getServer().getPlayerList().getPlayer(own.target);
                if (leader != null)
                    person.getBrain().setMemory(MemoryModuleTypeMCA.PLAYER_FOLLOWING, leader);
            }
            if (level.dimension() != own.origin.dimension()) {
                own.arrived = true;
                own.exit = portalNear(level, transferred.blockPosition());
            }
            data.setDirty();
        }
        // Each candidate then gets a fresh trip aimed at the transferred entity's UUID. `put`
        // replaces any trip that mob had.
        if (departure == null) return;
        for (Candidate c : departure.followers()) {
            Trip t = new Trip(); t.target = transferred.getUUID(); t.origin = c.start();
            t.last = c.start(); t.entry = departure.portal();
            t.exit = portalNear(level, transferred.blockPosition()); t.targetLast = position(transferred);
            t.combat = c.combat(); t.follow = c.follow(); t.closeEnough = c.closeEnough();
            t.seen = now; t.started = now;
            data.trips.put(c.id(), t);
        }
        data.setDirty();
    }

    /**
     * Searches a 9×7×9 box for the portal block nearest by squared distance and returns the centre
     * itself if none is found. For example, around (10,64,10), a portal at (12,64,10) has d=4 and
     * one at (10,65,13) has d=10, so (12,64,10) wins. `immutable` is needed because the loop's
     * position is reused.
     */
    private static GlobalPos portalNear(ServerLevel level, BlockPos around) {
        BlockPos best = around; double score = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(around.offset(-4,-3,-4), around.offset(4,3,4))) {
            if (!level.getBlockState(p).is(Blocks.NETHER_PORTAL)) continue;
            double d = p.distSqr(around);
            if (d < score) { best = p.immutable(); score = d; }
        }
        return GlobalPos.of(level.dimension(), best);
    }

    /**
     * Returns the first entity with this UUID in any loaded level, or null.
     */
    private static Entity find(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity != null) return entity;
        }
        return null;
    }

    /**
     * Adds a portal ticket of radius 3 around the chunk holding pos; an unknown dimension is
     * ignored.
     */
    private static void keepAlive(MinecraftServer server, GlobalPos pos) {
        ServerLevel level = server.getLevel(pos.dimension());
        if (level != null)
            level.getChunkSource().addTicketWithRadius(TicketType.PORTAL,
                    ChunkPos.containing(pos.pos()), 3);
    }

    /**
     * A pursuit ends when the target is dead, has been missing for more than
     * 100 ticks, or after 6000 ticks in total.
     */
    public static boolean taskEnded(boolean dead, boolean missing, long unseenTicks, long elapsedTicks) {
        // For example, missing with 101 unseen ticks ends it, while exactly 6000 elapsed ticks
        // does not.
        return dead || (missing && unseenTicks > 100L) || elapsedTicks > 6_000L;
    }

    public static void tick(MinecraftServer server) {
        // Runs on every tenth overworld tick, so all tick counts below advance in steps of 10.
        if (server.overworld().getGameTime() % 10 != 0) return;
        PortalPursuit data = get(server);
        long now = server.overworld().getGameTime();
        // Iterates a copy because trips are removed inside the loop.
        for (Map.Entry<UUID, Trip> e : new ArrayList<>(data.trips.entrySet())) {
            Trip t = e.getValue();
            // Hard limit of 12000 ticks from the start, applied even mid-return. The 6000 in
            // `taskEnded` only turns a trip to returning.
            if (now - t.started > 12_000) { data.trips.remove(e.getKey()); data.setDirty(); continue; }
            // Keep the pursuer, both portals and the target's last position loaded.
            keepAlive(server, t.last); keepAlive(server, t.entry); keepAlive(server, t.exit);
            // The target's last spot stays loaded only while the pursuit goes on.
            if (!t.returning) keepAlive(server, t.targetLast);
            Entity found = find(server, e.getKey());
            // A pursuer not loaded anywhere keeps its trip, and its chunks stay ticketed for later
            // passes.
            if (!(found instanceof Mob mob)) continue;
            if (!mob.isAlive()) { data.trips.remove(e.getKey()); data.setDirty(); continue; }
            t.last = position(mob);
            // An ineligible pursuer is marked returning and not steered during this pass.
            if (!eligible(mob)) { t.returning = true; continue; }
            Entity target = find(server, t.target);
            // `seen` is refreshed only while the target is found alive. A target found dead counts
            // as dead, and one not found counts as missing.
            if (target != null && target.isAlive()) { t.targetLast = position(target); t.seen = now; }
            if (taskEnded(target != null && !target.isAlive(), target == null, now - t.seen, now - t.started))
                t.returning = true;
            // A following villager whose `PLAYER_FOLLOWING` no longer names the target gives up.
            if (!t.returning && t.follow && mob instanceof VillagerEntityMCA p) {
                Optional<Player> leader = p.getBrain().getMemoryInternal(MemoryModuleTypeMCA.PLAYER_FOLLOWING);
                if (leader == null || leader.filter(player -> player.getUUID().equals(t.target)).isEmpty())
                    t.returning = true;
            }
            // Once both are in one level and the pursuer has arrived, combat pursuers are given
            // the target unless `canAttack` refuses. Pursuers that are neither combat nor follow
            // stop within max(2, `closeEnough`) blocks; for example, `closeEnough` 1 gives radius
            // 2, squared 4. Meeting in one level before arriving also ends the trip.
            if (!t.returning && target != null && target.level() == mob.level() && t.arrived) {
                if (t.combat && target instanceof LivingEntity living) {
                    if (!mob.canAttack(living)) t.returning = true; else {
                        mob.setTarget(living);
                        if (mob instanceof VillagerEntityMCA)
                            mob.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, living);
                    }
                } else if (!t.follow && mob.distanceToSqr(target) <= Math.pow(Math.max(2, t.closeEnough), 2))
                    t.returning = true;
                // Pursuers still going walk to the target, stopping no closer than 1 block.
                if (!t.returning) move(mob, target.blockPosition(), Math.max(1, t.closeEnough));
            } else if (!t.returning && target != null && target.level() == mob.level())
                t.returning = true;
            // A returning mob back in its origin dimension first steps off the portal while on
            // cooldown, then stops and drops the trip. Elsewhere it heads for the exit portal. A
            // pursuer not in the target's dimension uses the entry portal when it is in that
            // portal's dimension, otherwise the exit.
            if (t.returning && mob.level().dimension() == t.origin.dimension()) {
                if (mob.isOnPortalCooldown()) stepClear(mob); else { mob.getNavigation().stop(); data.trips.remove(e.getKey()); }
            } else if (t.returning) enter(mob, t.exit);
            else if (mob.level().dimension() != t.targetLast.dimension())
                enter(mob, mob.level().dimension() == t.entry.dimension() ? t.entry : t.exit);
            // Returning villagers lose their attack target on every pass.
            if (mob instanceof VillagerEntityMCA p && t.returning) {
                p.setTarget(null);
                p.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            }
            // Every loaded pursuer's pass marks the data dirty.
            data.setDirty();
        }
    }

    /**
     * Villagers get a brain walk target at speed 0.8 using `distance`; other mobs navigate
     * straight to the block centre at speed 1.0, ignoring `distance`.
     */
    private static void move(Mob mob, BlockPos pos, int distance) {
        if (mob instanceof VillagerEntityMCA) {
            mob.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                    new WalkTarget(pos, 0.8F, distance));
        } else {
            mob.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 1.0);
        }
    }

    /**
     * Does nothing when the gate is in another dimension or is no longer a portal block. Within 3
     * blocks (squared 9), the mob is steered to the block centre. When its box, grown by 0.15,
     * touches the portal and it may use portals, it teleports at once with cooldown set.
     */
    private static void enter(Mob mob, GlobalPos gate) {
        if (!(mob.level() instanceof ServerLevel level) || level.dimension() != gate.dimension()) return;
        // A mob on cooldown has just come through, so it walks off the portal instead.
        if (mob.isOnPortalCooldown()) { stepClear(mob); return; }
        if (!level.getBlockState(gate.pos()).is(Blocks.NETHER_PORTAL)) return;
        move(mob, gate.pos(), 0);
        if (mob.distanceToSqr(Vec3.atCenterOf(gate.pos())) < 9) {
            mob.getMoveControl().setWantedPosition(gate.pos().getX() + 0.5,
                    gate.pos().getY(), gate.pos().getZ() + 0.5, 0.8);
            if (mob.getBoundingBox().inflate(0.15).intersects(new AABB(gate.pos())) && mob.canUsePortal(false)) {
                // The cast through Object allows calling `getPortalDestination` on the portal
                // block instance.
                TeleportTransition transition = ((NetherPortalBlock) (Object) Blocks.NETHER_PORTAL)
                        .getPortalDestination(level, mob, gate.pos());
                if (transition != null) { mob.setPortalCooldown(); mob.teleport(transition); }
            }
        }
    }

    /**
     * Walks to the first spot in a 9×3×9 area that has a solid floor, is clear, has no dangerous
     * edge and is not a portal. The mob's box placed there must collide with nothing and touch no
     * portal block. If no spot qualifies, nothing happens.
     */
    private static void stepClear(Mob mob) {
        Level level = mob.level();
        for (BlockPos p : BlockPos.betweenClosed(mob.blockPosition().offset(-4, -1, -4), mob.blockPosition().offset(4, 1, 4))) {
            AABB box = mob.getBoundingBox().move(Vec3.atBottomCenterOf(p).subtract(mob.position()));
            if (TerrainSafety.solidFloor(level, p) && TerrainSafety.clear(level, p)
                    && !TerrainSafety.dangerousEdge(level, p)
                    && !level.getBlockState(p).is(Blocks.NETHER_PORTAL)
                    && level.noCollision(mob, box)
                    && BlockPos.betweenClosedStream(box).noneMatch(b -> level.getBlockState(b).is(Blocks.NETHER_PORTAL))) {
                move(mob, p.immutable(), 0);
                return;
            }
        }
    }
}
