package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BreedableRelationship;
import com.calnovel.mca.entity.ai.brain.tasks.PanicShelterTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * When it rains (or night falls), villagers walk up to someone who is outside —
 * their partner first, otherwise a nearby player or villager (family preferred) —
 * and steer them to shelter. Players get a chat line when the hand is taken and
 * another once both are indoors.
 *
 * Entities already tied to an escort (as leader or target) are skipped.
 */
public final class RainEscort {

    private RainEscort() {}

    public enum EscortReason { RAIN, NIGHT }

    /**
     * One escort pairing; the leader and target ids are fixed, while shelterPos is re-picked as
     * the escort goes and handGrabbed turns true once, when the leader first gets within 3.5
     * blocks.
     */
    public static final class EscortSession {
        public final UUID leaderId;
        public final UUID targetId;
        public final boolean isSpouse;
        public final EscortReason reason;
        public final long startTime;
        public BlockPos shelterPos;
        public boolean handGrabbed;

        public EscortSession(UUID leaderId, UUID targetId, boolean isSpouse, EscortReason reason, BlockPos shelterPos, long startTime) {
            this.leaderId = leaderId;
            this.targetId = targetId;
            this.isSpouse = isSpouse;
            this.reason = reason;
            this.shelterPos = shelterPos;
            this.startTime = startTime;
        }
    }

    /**
     * Maps a leader's UUID to their active escort session.
     * Entry exists from the moment a target is chosen until the session is released.
     */
    private static final Map<UUID, EscortSession> ACTIVE_BY_LEADER = new ConcurrentHashMap<>();
    /**
     * Maps escorted entity UUID → leader UUID.
     * Reverse-lookup so we can check: "is this target already being escorted?"
     */
    private static final Map<UUID, UUID> TARGET_TO_LEADER = new ConcurrentHashMap<>();
    /**
     * Maps leader UUID → cooldown expiry tick.
     * Prevents a leader from re-escorting too soon after finishing.
     */
    private static final Map<UUID, Long> COOLDOWNS = new ConcurrentHashMap<>();

    /**
     * True for either side of a session, so a leader and its target both count as taken and
     * neither can be picked again until release.
     */
    public static boolean isEscorting(UUID uuid) {
        return ACTIVE_BY_LEADER.containsKey(uuid) || TARGET_TO_LEADER.containsKey(uuid);
    }

    /* ============================================================
       INTERRUPTED — clean up the relationship when damaged.
       ============================================================ */

    /**
     * Called when a villager takes damage. If they were part of an escort
     * (either side), the session is released and the leader gets a cooldown.
     */
    public static void onHit(VillagerEntityMCA villager, DamageSource source) {
        if (villager.level().isClientSide()) return;

        UUID villagerId = villager.getUUID();
        long now = villager.level().getGameTime();

        // Case 1: the damaged villager is leading an escort
        EscortSession session = ACTIVE_BY_LEADER.remove(villagerId);
        if (session != null) {
            TARGET_TO_LEADER.remove(session.targetId);
            // 400 ticks is 20 seconds at 20 ticks per second; tick() checks this expiry before
            // starting any new scan.
            COOLDOWNS.put(villagerId, now + 400L); // 20s cooldown
            // The leader path returns here, so the target-side lookup below runs only for a
            // villager that was not leading.
            villager.markScreaming();
            villager.getNavigation().stop();
            villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            return;
        }

        // Case 2: the damaged villager is being escorted; stop their leader
        UUID leaderId = TARGET_TO_LEADER.remove(villagerId);
        // Only the map entries and the leader's cooldown change here; an escorted villager's own
        // walk target is left as it was.
        if (leaderId != null) {
            ACTIVE_BY_LEADER.remove(leaderId);
            COOLDOWNS.put(leaderId, now + 400L);

            if (villager.level() instanceof ServerLevel sw) {
                // The leader may be unloaded or in another level, in which case only the maps are
                // cleared.
                if (sw.getEntity(leaderId) instanceof VillagerEntityMCA leader) {
                    leader.markScreaming();
                    leader.getNavigation().stop();
                    leader.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
                }
            }
        }
    }

    /* ============================================================
       TICK — find targets, manage escort, speak, clean up.
       ============================================================ */

    public static void tick(VillagerEntityMCA villager) {
        if (villager.level().isClientSide()) return;
        if (!(villager.level() instanceof ServerLevel world)) return;
        // A dead, kidnapped or AI-less villager drops any session it holds as leader or target, so
        // no map entry outlives it.
        if (!villager.isAlive() || villager.isKidnapped() || villager.isNoAi()) {
            release(villager.getUUID());
            return;
        }

        long now = world.getGameTime();

        // Active escort: continue the session for this leader
        EscortSession session = ACTIVE_BY_LEADER.get(villager.getUUID());
        // A running session is driven every tick; only the idle scan is throttled.
        if (session != null) {
            tickActiveSession(world, villager, session, now);
            return;
        }

        // A villager being escorted as a target does not start its own escort
        if (TARGET_TO_LEADER.containsKey(villager.getUUID())) return;

        // Idle — only scan for new targets every 10 ticks
        if (villager.tickCount % 10 != 0) return;

        // The start check needs rain level above 0.05, while an active session holds on down to
        // 0.01, so a fading shower does not keep starting and dropping escorts.
        boolean isRain = world.isRaining() || world.getRainLevel(1.0F) > 0.05F;
        boolean isNight = world.isDarkOutside();

        if (!isRain && !isNight) return;

        // Check cooldown
        Long cd = COOLDOWNS.get(villager.getUUID());
        // A missing entry means no cooldown; expired entries stay in the map and simply stop
        // blocking.
        if (cd != null && now < cd) return;

        // Skip if panicking, too busy to talk or riding something
        if (villager.getVillagerBrain().isPanicking() || villager.isTooBusyToTalk() || villager.isPassenger()) {
            return;
        }

        // A sleeping villager only gets up when a loved one nearby is outside.
        if (villager.isSleeping()) {
            // Sleepers get up only for the partner or for married or family players, never for
            // strangers, and then go on to the same target scan as awake villagers.
            if (!shouldWakeUpForLovedOne(world, villager)) {
                return;
            }
            
            // Wake them up!
            villager.stopSleeping();
            // They'll continue to the escort scan below
        }


        // Night takes precedence for the reason, so a rainy night uses the night lines.
        findTargetAndStart(world, villager, now, isNight ? EscortReason.NIGHT : EscortReason.RAIN);
    }

    /**
     * Returns true if a loved one is outside: an online partner player or an awake partner
     * villager within 32 blocks, or a married or family player within 24 blocks.
     */
    private static boolean shouldWakeUpForLovedOne(ServerLevel world, VillagerEntityMCA villager) {
        var rel = villager.getRelationships();
        java.util.Optional<UUID> partnerOpt = rel.getPartnerUUID();

        // 1. Check Partner (if online)
        if (partnerOpt.isPresent()) {
            net.minecraft.server.level.ServerPlayer partnerPlayer = world.getServer().getPlayerList().getPlayer(partnerOpt.get());
            if (partnerPlayer != null && partnerPlayer.level() == world && partnerPlayer.isAlive() 
                    && !partnerPlayer.isCreative() && !partnerPlayer.isSpectator()
                    && villager.distanceToSqr(partnerPlayer) <= (32.0 * 32.0)) {
                if (!PanicShelterTask.sheltered(world, villager, partnerPlayer.blockPosition())) {
                    return true;
                }
            }
            
            // 2. Check Partner (if villager)
            if (world.getEntity(partnerOpt.get()) instanceof VillagerEntityMCA partnerVillager && partnerVillager.isAlive()) {
                if (!partnerVillager.isSleeping() && villager.distanceToSqr(partnerVillager) <= (32.0 * 32.0)) {
                    if (!PanicShelterTask.sheltered(world, villager, partnerVillager.blockPosition())) {
                        return true;
                    }
                }
            }
        }

        // 3. Check players who are married to or family of this villager
        for (net.minecraft.server.level.ServerPlayer player : world.players()) {
            if (player.isCreative() || player.isSpectator() || !player.isAlive()) continue;
            if (villager.distanceToSqr(player) > (24.0 * 24.0)) continue;
            
            if (rel.isMarriedTo(player.getUUID()) || rel.getFamilyEntry().isFamilyMember(player.getUUID())) {
                 if (!PanicShelterTask.sheltered(world, villager, player.blockPosition())) {
                     return true; 
                 }
            }
        }
        
        return false;
    }

    private static void tickActiveSession(ServerLevel world, VillagerEntityMCA leader, EscortSession session, long now) {
        boolean isRain = world.isRaining() || world.getRainLevel(1.0F) > 0.01F;
        boolean isNight = world.isDarkOutside();
        
        // If the weather clears and it's no longer night, abort.
        if (!isRain && !isNight) {
            release(leader.getUUID());
            return;
        }


        Entity target = world.getEntity(session.targetId);
        // A target that has left for another level, died, or unloaded ends the session.
        if (target == null || !target.isAlive() || target.level() != world) {
            release(leader.getUUID());
            return;
        }

        if (target instanceof ServerPlayer tp && (tp.isCreative() || tp.isSpectator())) {
            release(leader.getUUID());
            return;
        }

        double distSq = leader.distanceToSqr(target);
        // 36 blocks is above the 32 block start range, leaving some slack before a drifting target
        // is dropped.
        if (distSq > (36.0D * 36.0D)) { // teleported way off (respawn?)
            release(leader.getUUID());
            return;
        }

        if (!session.handGrabbed) {
            // The first time the leader is within 3.5 blocks it speaks the take-hand line and
            // looks for indoor shelter from where it now stands.
            if (distSq <= (3.5D * 3.5D)) {
                session.handGrabbed = true;
                speakTakeHand(leader, target, session.isSpouse, session.reason);

                // Look for real indoor shelter; fall back to the leader's own block.
                session.shelterPos = PanicShelterTask.findIndoorShelter(world, leader);
                // With no indoor shelter found, the leader's own block becomes the goal, so the
                // escort may finish in place if that block counts as sheltered.
                if (session.shelterPos == null) {
                    session.shelterPos = leader.blockPosition();
                }
            } else {
                // Walk towards target
                leader.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                        new WalkTarget(new EntityTracker(target, false), 0.75F, 1)); // Close-ish follow
                leader.getNavigation().moveTo(target, 0.75D);
                leader.getLookControl().setLookAt(target, 30F, 30F);
                // Until the hand is taken, nothing below runs, so the shelter check and the
                // completion check are skipped.
                return;
            }
        }
        
        // Ensure we have shelter
        if (session.shelterPos == null || !PanicShelterTask.sheltered(world, leader, session.shelterPos)) {
             session.shelterPos = PanicShelterTask.findIndoorShelter(world, leader);
             if (session.shelterPos == null) session.shelterPos = leader.blockPosition();
        }

        // Targeted walk to the actual shelter we found.
        leader.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                new WalkTarget(session.shelterPos, 0.65F, 0));

        // Nudge the player along behind the leader
        if (target instanceof ServerPlayer tp) {
            // Pull them toward the leader while they trail a few blocks behind
            double dist = tp.distanceTo(leader);
            // Pull applies only between 1.6 and 8 blocks: closer would push the player into the
            // leader, and farther would tug someone who has walked off.
            if (dist > 1.6D && dist < 8.0D) {
                Vec3 dir = leader.position().subtract(tp.position()).normalize().scale(0.2D);
                // The small upward 0.02 helps the push carry over ledges; the motion packet is
                // needed because a player's movement is client-driven, so a server-side velocity
                // change alone would not reach them.
                tp.setDeltaMovement(tp.getDeltaMovement().add(dir.x, 0.02D, dir.z));
                tp.connection.send(new ClientboundSetEntityMotionPacket(tp));
            }

        }

        // Repathing every 10 ticks follows a shelter position that may have changed, without
        // computing a path every tick.
        if (leader.getNavigation().isDone() || leader.tickCount % 10 == 0) {
             leader.getNavigation().moveTo(
                    session.shelterPos.getX() + 0.5, session.shelterPos.getY(), session.shelterPos.getZ() + 0.5, 0.65D);
        }

        // Look at a player target; a villager target follows the leader
        if (target instanceof ServerPlayer tp) {
            leader.getLookControl().setLookAt(tp, 25F, 25F);
        } else if (target instanceof VillagerEntityMCA tv) {
            // Target follows leader
            tv.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                    new WalkTarget(new EntityTracker(leader, false), 0.65F, 1));
            tv.getNavigation().moveTo(leader, 0.65D);
        }

        // Check if we are safe now
        boolean leaderSheltered = PanicShelterTask.sheltered(world, leader, leader.blockPosition());
        // Both checks use the leader as reference, with each side's own position.
        boolean targetSheltered = PanicShelterTask.sheltered(world, leader, target.blockPosition());
        
        if (leaderSheltered && targetSheltered) {
             // Both safe. Celebration!
             speakSafeIndoors(leader, target, session.isSpouse, session.reason);
             // A finished escort gets a 600 tick (30 second) cooldown, longer than the 400 ticks
             // after an interruption.
             COOLDOWNS.put(leader.getUUID(), now + 600L);
             release(leader.getUUID());
        }
    }



    /**
     * Picks in order: a married or partner player outside, then the partner villager, then the
     * nearest other player or villager outside, family first, and opens the session in both maps.
     */
    private static void findTargetAndStart(ServerLevel world, VillagerEntityMCA leader, long now, EscortReason reason) {
        BreedableRelationship rel = leader.getRelationships();
        Optional<UUID> spouseOpt = rel.getPartnerUUID();

        LivingEntity target = null;
        boolean isSpouse = false;

        // 1. Check Partner (if player)
        for (ServerPlayer player : world.players()) {
            if (player.isCreative() || player.isSpectator() || !player.isAlive()) continue;
            if (leader.distanceToSqr(player) > (32.0D * 32.0D)) continue;

            // If it's our spouse and they are outside
            if ((rel.isMarriedTo(player.getUUID()) || (spouseOpt.isPresent() && spouseOpt.get().equals(player.getUUID()))) 
                    && !PanicShelterTask.sheltered(world, leader, player.blockPosition())) {
                
                // A spouse already escorted by someone else is skipped, so the loop goes on to any
                // other matching player.
                if (!TARGET_TO_LEADER.containsKey(player.getUUID()) && canReach(leader, player)) {
                    target = player;
                    isSpouse = true;
                    break;
                }
            }
        }

        // 2. Check Partner (if villager)
        if (target == null && spouseOpt.isPresent()) {
             if (world.getEntity(spouseOpt.get()) instanceof VillagerEntityMCA partnerVillager && partnerVillager.isAlive()) {
                 if (!partnerVillager.isSleeping() && leader.distanceToSqr(partnerVillager) <= (32.0 * 32.0)) {
                     if (!PanicShelterTask.sheltered(world, leader, partnerVillager.blockPosition())
                             && !isEscorting(partnerVillager.getUUID()) && canReach(leader, partnerVillager)) {
                         target = partnerVillager;
                         isSpouse = true;
                     }
                 }
             }
        }

        // 3. Check anyone else nearby who is outside
        if (target == null) {
             // Search for players AND villagers
             List<LivingEntity> candidates = new ArrayList<>();
             
             // Players
             for (ServerPlayer player : world.players()) {
                  if (player.isCreative() || player.isSpectator() || !player.isAlive()) continue;
                  if (leader.distanceToSqr(player) > (32.0D * 32.0D)) continue;
                  
                  if (!PanicShelterTask.sheltered(world, leader, player.blockPosition()) && canReach(leader, player)) {
                      if (!TARGET_TO_LEADER.containsKey(player.getUUID())) {
                          candidates.add(player);
                      }
                  }
             }
             
             // Villagers
             List<VillagerEntityMCA> outsideVillagers = world.getEntitiesOfClass(VillagerEntityMCA.class,
                   leader.getBoundingBox().inflate(24.0D), 
                   v -> v != leader && v.isAlive() && !v.isSleeping() && !v.isKidnapped()
                     && !PanicShelterTask.sheltered(world, leader, v.blockPosition()) && !TARGET_TO_LEADER.containsKey(v.getUUID())
                     && !ACTIVE_BY_LEADER.containsKey(v.getUUID()) && canReach(leader, v));
            
             // This list holds every villager outside within 24 blocks; family order comes from
             // the sort below.
             candidates.addAll(outsideVillagers);

             if (!candidates.isEmpty()) {
                 // Family first, then by distance
                 candidates.sort(Comparator.comparing((LivingEntity e) -> !RaiderSocial.isFamily(leader, e))
                        .thenComparingDouble(leader::distanceToSqr));
                 target = candidates.get(0);
                 isSpouse = false;
             }
        }

        if (target == null) return;

        // Found someone! Start the session.
        BlockPos shelter = PanicShelterTask.findIndoorShelter(world, leader);
        if (shelter == null) shelter = leader.blockPosition();

        EscortSession session = new EscortSession(leader.getUUID(), target.getUUID(), isSpouse, reason, shelter, now);
        ACTIVE_BY_LEADER.put(leader.getUUID(), session);
        TARGET_TO_LEADER.put(target.getUUID(), leader.getUUID());
    }

    /**
     * Rough reachability: within 32 blocks and 10 blocks of height, then true if within 8 blocks,
     * in line of sight, or if any path exists.
     */
    private static boolean canReach(VillagerEntityMCA leader, Entity target) {
        double distSq = leader.distanceToSqr(target);
        if (distSq > (32.0D * 32.0D)) return false;

        // Vertical check: if they are way below/above (e.g. in unreachable room)
        if (Math.abs(leader.getY() - target.getY()) > 10.0D) return false;

        // Close enough counts as reachable
        if (distSq <= (8.0D * 8.0D)) return true;
        if (leader.getSensing().hasLineOfSight(target)) return true;
        
        Path path = leader.getNavigation().createPath(target, 2); // rough check
        // Any path with nodes counts, even a partial one that stops short of the target.
        return path != null && (path.canReach() || path.getDistToTarget() <= 4.0f || path.getNodeCount() > 0);
    }

    /* ============================================================
       THE WORDS.
       ============================================================ */

    private static void speakTakeHand(VillagerEntityMCA leader, Entity target, boolean isSpouse, EscortReason reason) {
        if (target instanceof ServerPlayer tp) {
             String prefix = (reason == EscortReason.NIGHT) ? "villager.night_escort." : "villager.rain_escort.";
             String suffix = isSpouse ? "spouse" : "relative";
             leader.sendChatMessage(tp, prefix + suffix);
        } 
    }

    private static void speakSafeIndoors(VillagerEntityMCA leader, Entity target, boolean isSpouse, EscortReason reason) {
        if (target instanceof ServerPlayer tp) {
             String prefix = (reason == EscortReason.NIGHT) ? "villager.night_escort." : "villager.rain_escort.";
             String suffix = isSpouse ? "safe_spouse" : "safe";
             leader.sendChatMessage(tp, prefix + suffix);
        }
    }

    public static void release(UUID uuid) {
        EscortSession session = ACTIVE_BY_LEADER.remove(uuid);
        if (session != null) {
            TARGET_TO_LEADER.remove(session.targetId);
        } else {
            // Check reverse map: maybe 'uuid' is the target and we need to find the leader
            UUID leader = TARGET_TO_LEADER.remove(uuid);
            if (leader != null) {
                ACTIVE_BY_LEADER.remove(leader);
            }
        }
    }
}
