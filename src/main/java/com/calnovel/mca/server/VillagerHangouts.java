/*
 * Runs villager hangouts, which are appointments where a villager walks to a meeting spot at a set
 * time of day and waits for a player or another villager, plus two short errands: walking to the
 * job site and walking home. Each villager keeps all of this in its hangout CompoundTag, and every
 * method here reads and rewrites that tag. Player commands enter through handle, letter answers
 * through respond, and the per-villager tick moves each appointment from invitation to pending,
 * accepted, active and finished. The Activity behavior steers the actual walking while an errand
 * or an active hangout is recorded.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Chore;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.entity.ai.brain.VillagerTasksMCA;
import com.calnovel.mca.entity.ai.navigation.TerrainSafety;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.world.data.PlayerSaveData;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only holder. The state-tag keys Partner, Due, Period, Recurring, Pending, Accepted,
 * Active, Arrived, Attended, Immediate and Npc describe one appointment, while Work, ReturnHome
 * and their deadlines describe errands.
 */
public final class VillagerHangouts {
    /**
     * Ticks in one day of the overworld clock, used to turn a clock value into a day index and a
     * time of day.
     */
    private static final long DAY = 24_000L;
    /**
     * Extra clock ticks after Due during which an invitation can still be answered and a late
     * guest still counts as attending.
     */
    private static final long GRACE = 1_000L;
    /**
     * Length in ticks of a hangout after Due, and also the game-time limit given to the work and
     * return-home errands.
     */
    private static final long DURATION = 2_400L;

    private VillagerHangouts() {
    }

    // Earliest clock time at or after the given one when the period of day begins.
    public static long nextTime(long clock, String period) {
      // Each period starts at a fixed time within the day; any other string throws, so callers
      // check the period first or pass one of these three values.
      long offset = switch (period) {
            case "morning" -> 1_000L;
            case "afternoon" -> 7_000L;
            case "evening" -> 13_000L;
            default -> throw new IllegalArgumentException(period);
        };

        // Takes the start of the clock's current day and adds the offset. With clock 30,000 and
        // "afternoon" this gives 24,000 + 7,000 = 31,000.
        long target = Math.floorDiv(clock, DAY) * DAY + offset;
        // A start already passed today moves to tomorrow, so clock 33,000 with "morning" gives
        // 25,000 + 24,000 = 49,000. An exact match is returned unchanged.
        return target < clock ? target + DAY : target;
    }

    /**
     * Any of these conditions rules a villager out of starting, running or joining a hangout. A
     * sleeping villager counts as unavailable, which is why tick wakes it before this check.
     */
    private static boolean available(VillagerEntityMCA villager) {
        return !InfirmaryCare.isPatient(villager)
            && !ClericAid.isHelping(villager)
            && villager.isAlive()
            && !villager.isRemoved()
            && !villager.isKidnapped()
            && !villager.isNoAi()
            && !villager.isSleeping()
            && !villager.isInWater()
            && !villager.isInLava()
            && !villager.isOnFire()
            && villager.getAgeState() != AgeState.BABY
            && !ProfessionsMCA.isRaider(villager.getProfession());
    }

    /**
     * Prefers the shared MeetingSpot set for a villager-to-villager meeting, then the villager's
     * own Spot, and otherwise falls back to where the villager stands now.
     */
    private static BlockPos spot(VillagerEntityMCA villager) {
        return BlockPos.of(villager.getHangoutState().getLongOr("MeetingSpot", villager.getHangoutState().getLongOr("Spot", villager.blockPosition().asLong())));
    }

    /**
     * A spot counts only if its stored dimension matches the villager's current one.
     * MeetingDimension wins over Dimension, and a missing dimension never matches.
     */
    private static boolean hasSpot(VillagerEntityMCA villager) {
        var state = villager.getHangoutState();
        return (state.contains("MeetingSpot") || state.contains("Spot")) && state.getStringOr("MeetingDimension", state.getStringOr("Dimension", "")).equals(villager.level().dimension().identifier().toString());
    }

    /**
     * A position is usable only when its chunk is loaded, it has a solid floor and room to stand,
     * and it is not next to a dangerous edge.
     */
    private static boolean safe(VillagerEntityMCA villager, BlockPos pos) {
        return villager.level().hasChunkAt(pos) && TerrainSafety.solidFloor(villager.level(), pos) && TerrainSafety.clear(villager.level(), pos) && !TerrainSafety.dangerousEdge(villager.level(), pos);
    }

    /**
     * An existing spot is kept even when it is unsafe; the method then reports false instead of
     * searching for a new one.
     */
    private static boolean ensureSpot(VillagerEntityMCA villager) {
      if (hasSpot(villager)) {
            return safe(villager, spot(villager));
        }

        // Searches a 7 by 3 by 7 box around the villager and keeps the first safe position in
        // iteration order.
        for (BlockPos pos : BlockPos.betweenClosed(villager.blockPosition().offset(-3, -1, -3), villager.blockPosition().offset(3, 1, 3))) {
            if (safe(villager, pos)) {
                saveSpot(villager, pos);
                return true;
            }
        }

        return false;
    }

    /**
     * Writes the villager's own spot and its dimension. These keys survive clearAppointment, so
     * the spot outlasts any single appointment.
     */
    private static void saveSpot(VillagerEntityMCA villager, BlockPos pos) {
      var state = villager.getHangoutState();
        state.putLong("Spot", pos.asLong());
        state.putString("Dimension", villager.level().dimension().identifier().toString());
    }

    /**
     * Returns false only for commands it does not own, so the caller can try other handlers. Every
     * hangout command returns true even when it is silently ignored.
     */
    public static boolean handle(VillagerEntityMCA villager, ServerPlayer player, String command, String arg) {
      // The set of commands this method owns.
      if (!Set.of("sethangout", "hangouttime", "removehangouttime", "gohangout", "endhangout", "gotowork").contains(command)) {
            return false;
        }

        // Squared distance 64 means the player must be within 8 blocks.
        if (villager.distanceToSqr(player) > 64 || !available(villager)) {
            return true;
        }

        var state = villager.getHangoutState();
        switch (command) {
            // The player's own standing position becomes the spot, after the same safety test used
            // for automatic spots.
            case "sethangout" -> {
                if (!safe(villager, player.blockPosition())) {
                    villager.sendChatMessage(player, "mca.hangout.unsafe");
                } else {
                    saveSpot(villager, player.blockPosition());
                    villager.sendChatMessage(player, "mca.hangout.spot_set");
                }
            }
            // Books a recurring player appointment at the next start of the chosen period.
            case "hangouttime" -> {
                // A bad period and a missing spot both get the same no-spot reply.
                if (!Set.of("morning", "afternoon", "evening").contains(arg) || !hasSpot(villager)) {
                    villager.sendChatMessage(player, "mca.hangout.no_spot");
                } else {
                    schedule(villager, player.getUUID(), arg, true, false);
                    villager.sendChatMessage(Component.translatable("mca.hangout.scheduled", Component.translatable("mca.hangout." + arg)), player);
                }
            }
            // finish first stops movement and clears errands, but for a recurring appointment it
            // only moves Due forward. The clearAppointment that follows then removes the
            // appointment entirely.
            case "removehangouttime" -> {
                finish(villager, false);
                clearAppointment(state);
                villager.sendChatMessage(player, "mca.hangout.removed");
            }
            // Starts a hangout now: Due is set to the current clock, so tick starts it on its next
            // pass, and Immediate keeps a miss from costing hearts.
            case "gohangout" -> {
                if (!hasSpot(villager)) {
                    villager.sendChatMessage(player, "mca.hangout.no_spot");
                } else {
                    villager.getVillagerBrain().abandonJob();
                    villager.getVillagerBrain().setMoveState(MoveState.MOVE, player);
                    // clearAppointment wipes Recurring and Period. They are read first and written
                    // back, so an immediate hangout does not cancel this player's standing recurring
                    // one; another player's does not pass to this player.
                    boolean recurring = state.getBooleanOr("Recurring", false)
                            && state.getStringOr("Partner", "").equals(player.getUUID().toString());
                    // Keeps the stored period so a recurring hangout can later be rescheduled from
                    // it; the default applies when none was stored.
                    String period = state.getStringOr("Period", "morning");
                    clearAppointment(state);
                    state.putBoolean("Recurring", recurring);
                    state.putString("Period", period);
                    state.putString("Partner", player.getUUID().toString());
                    state.putLong("Due", villager.level().getOverworldClockTime());
                    state.putBoolean("Accepted", true);
                    state.putBoolean("Active", true);
                    state.putBoolean("Immediate", true);
                    villager.sendChatMessage(player, "mca.hangout.going");
                }
            }
            // Ends the current hangout and sends the villager home when its home is in this
            // dimension.
            case "endhangout" -> {
                finish(villager, true);
                villager.sendChatMessage(player, "mca.hangout.ended");
            }
            // Sends the villager to its remembered job site for at most DURATION ticks of game
            // time, but only when that site is in the villager's current dimension.
            case "gotowork" -> {
                if (villager.getProfession() == ProfessionsMCA.ADVENTURER || villager.getProfession() == ProfessionsMCA.WANDERING_TRADER) {
                    villager.sendChatMessage(player, "mca.traveler.refuse_work");
                } else {
                    // The job-site memory holds a dimension and position; a site in another
                    // dimension is treated like having none.
                    villager.getBrain().getMemoryInternal(MemoryModuleType.JOB_SITE)
                        .filter(job -> job.dimension().equals(villager.level().dimension()))
                        .ifPresentOrElse(job -> {
                            finish(villager, false);
                            villager.getVillagerBrain().abandonJob();
                            villager.getVillagerBrain().setMoveState(MoveState.MOVE, player);
                            state.putLong("Work", job.pos().asLong());
                            state.putLong("WorkUntil", villager.level().getGameTime() + DURATION);
                            villager.sendChatMessage(player, "mca.hangout.work");
                        }, () -> villager.sendChatMessage(player, "mca.hangout.no_work"));
                }
            }
        }

        return true;
    }

    /**
     * Removes only appointment keys. The villager's own Spot and Dimension, the errand keys and
     * InviteDay are left in place.
     */
    private static void clearAppointment(CompoundTag state) {
        for (String key : List.of("Partner", "Due", "Period", "Recurring", "Pending", "Accepted", "Active", "Arrived", "Attended", "Immediate", "Npc", "MeetingSpot", "MeetingDimension")) {
            state.remove(key);
        }
    }

    /**
     * Overwrites any earlier appointment and books one already accepted, due at the next start of
     * the period on the overworld clock.
     */
    private static void schedule(VillagerEntityMCA villager, UUID partner, String period, boolean recurring, boolean npc) {
      var state = villager.getHangoutState();
        clearAppointment(state);
        state.putString("Partner", partner.toString());
        state.putString("Period", period);
        state.putLong("Due", nextTime(villager.level().getOverworldClockTime(), period));
        state.putBoolean("Accepted", true);
        state.putBoolean("Recurring", recurring);
        state.putBoolean("Npc", npc);
    }

    /**
     * Removes the appointment and both errands but leaves the saved spot.
     */
    public static void cancelAppointment(VillagerEntityMCA villager) {
        clearAppointment(villager.getHangoutState());
        villager.getHangoutState().remove("Work");
        villager.getHangoutState().remove("ReturnHome");
    }

    /**
     * Stops current errands and an active hangout. An accepted recurring appointment is moved to a
     * later occurrence, and a one-off appointment is dropped.
     */
    public static void cancelOrder(VillagerEntityMCA villager) {
        var state = villager.getHangoutState();
        state.remove("Work");
        state.remove("ReturnHome");
        state.remove("Active");
        state.remove("Immediate");
        // An invitation that is pending but not yet accepted is left alone, so it can still be
        // answered or expire.
        if (state.getBooleanOr("Accepted", false)) {
            // Looks for the slot from 6,000 ticks ahead, so the next Due is at least that far
            // away. At clock 1,000 with "morning", nextTime(7,000) gives 25,000, not 1,000 again.
            if (state.getBooleanOr("Recurring", false)) {
                state.putLong("Due", nextTime(villager.level().getOverworldClockTime() + 6_000L, state.getStringOr("Period", "morning")));
            } else {
                clearAppointment(state);
            }
        }
    }

    /**
     * Ends an errand or hangout. It is used both for normal endings and when the villager becomes
     * unavailable, and home chooses whether a walk home follows.
     */
    private static void finish(VillagerEntityMCA villager, boolean home) {
      var state = villager.getHangoutState();
        // Recurring and Period are read before the else branch below can wipe them.
        boolean recurring = state.getBooleanOr("Recurring", false);
        String period = state.getStringOr("Period", "morning");
        state.remove("Work");
        state.remove("ReturnHome");
        state.remove("Active");
        state.remove("Arrived");
        state.remove("Attended");
        state.remove("Immediate");

        // A recurring appointment keeps Partner and Accepted but gets a new Due. Arrived and
        // Attended were just removed, so the next occurrence is judged from scratch.
        if (recurring) {
            state.putLong("Due", nextTime(villager.level().getOverworldClockTime() + 6_000L, period));
        } else {
            clearAppointment(state);
        }

        // Stopping navigation and erasing the walk target keeps the villager from carrying on
        // toward the spot.
        villager.getNavigation().stop();
        villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);

        // The return trip is recorded as an errand with a game-time limit, so tick and control
        // stop treating it as active after DURATION ticks or on arrival.
        if (home) {
            villager.getResidency().getHome()
                .filter(pos -> pos.dimension().equals(villager.level().dimension()))
                .ifPresent(pos -> {
                    state.putLong("ReturnHome", pos.pos().asLong());
                    state.putLong("ReturnUntil", villager.level().getGameTime() + DURATION);
                    villager.moveTowards(pos.pos());
                });
        }
    }

    /**
     * Handles a clicked yes or no from an invitation letter. It returns 1 when the answer was
     * taken and 0 when the sender cannot be found in any loaded level or the invitation no longer
     * fits.
     */
    public static int respond(ServerPlayer player, UUID sender, boolean yes) {
      // The sending villager may be in any dimension, so every server level is searched by UUID.
      for (ServerLevel world : player.level().getServer().getAllLevels()) {
            if (world.getEntity(sender) instanceof VillagerEntityMCA villager) {
                var state = villager.getHangoutState();
                long clock = world.getOverworldClockTime();
                // An answer is refused unless the invitation is still pending, addressed to this
                // player and within the grace time after Due.
                if (!canAnswer(state, player.getUUID(), clock)) {
                    player.sendSystemMessage(Component.translatable("mca.hangout.expired"));
                    return 0;
                }

                // The player's reserved invitation slot is released whichever answer is given, and
                // the villager stops waiting on it.
                PlayerSaveData.get(player).finishInvitation("hangout", sender);
                state.remove("Pending");

                // A refusal drops the whole appointment, so the villager can invite again on a
                // later day.
                if (!yes) {
                    clearAppointment(state);
                    player.sendSystemMessage(Component.translatable("mca.hangout.declined"));
                    return 1;
                }

                // Accepting only sets Accepted; Due and Period were fixed when the invitation was
                // sent.
                state.putBoolean("Accepted", true);
                player.sendSystemMessage(Component.translatable("mca.hangout.accepted", villager.getName(), Component.translatable("mca.hangout." + state.getStringOr("Period", "morning")), spot(villager).getX(), spot(villager).getY(), spot(villager).getZ()));
                return 1;
            }
        }

        player.sendSystemMessage(Component.translatable("mca.hangout.expired"));
        return 0;
    }

    /**
     * A missing or malformed Partner string gives null, which tick treats as having no
     * appointment.
     */
    private static UUID partner(CompoundTag state) {
        try {
            return UUID.fromString(state.getStringOr("Partner", ""));
        } catch (IllegalArgumentException bad) {
            return null;
        }
    }

    /**
     * Conditions under which a player is not blamed for missing a hangout. A null player is always
     * excused, which also keeps missedPenalty from dereferencing it.
     */
    private static boolean excused(ServerPlayer player) {
      return player == null
            || player.tickCount < 1_200
            || !player.isAlive()
            || player.isSpectator()
            || player.isSleeping()
            || player.hurtTime > 0
            || player.isOnFire()
            || player.isInLava()
            || (player.getLastHurtByMob() != null && player.tickCount - player.getLastHurtByMobTimestamp() < 1_200);
    }

    /**
     * With Due 25,000, answers are accepted up to clock 26,000 inclusive.
     */
    static boolean canAnswer(CompoundTag state, UUID player, long clock) {
        return state.getBooleanOr("Pending", false)
            && state.getStringOr("Partner", "").equals(player.toString())
            && clock <= state.getLongOr("Due", 0) + GRACE;
    }

    /**
     * Only player appointments booked ahead can cost hearts, and only when the villager itself
     * reached the spot and the player was online, unexcused and in the same level.
     */
    static boolean missedPenalty(boolean npc, boolean immediate, boolean arrived, ServerPlayer player, ServerLevel world) {
        return !npc && !immediate && arrived && !excused(player) && player.level() == world;
    }

    /**
     * Drives one villager's appointment each tenth tick. Unavailability and errands are handled
     * first, then invitations, then the states of an accepted appointment in time order.
     */
    public static void tick(VillagerEntityMCA villager) {
      // Runs only on the server and only every 10 ticks. The later modulo-100 and modulo-200
      // checks therefore match only on these same ticks.
      if (!(villager.level() instanceof ServerLevel world) || villager.tickCount % 10 != 0) return;

        var state = villager.getHangoutState();
        long now = world.getGameTime();
        long clock = world.getOverworldClockTime();
        // Without a Due, Long.MAX_VALUE keeps every "clock at or after Due" test false.
        long scheduled = state.getLongOr("Due", Long.MAX_VALUE);
        // Waking must happen before the availability check, because available rejects a sleeping
        // villager and the hangout could never start otherwise.
        if (state.getBooleanOr("Accepted", false) && clock >= scheduled && clock <= scheduled + DURATION && villager.isSleeping()) {
            villager.stopSleeping();
        }
        // Danger or unavailability ends an active hangout with a walk home. An appointment not yet
        // started is kept for later.
        if (!available(villager)
            || villager.getVillagerBrain().isPanicking()
            || villager.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
            || VillageWarfare.isFighting(villager)
            || villager.getBrain().hasMemoryValue(MemoryModuleType.NEAREST_HOSTILE)
            || villager.getBrain().hasMemoryValue(MemoryModuleType.HURT_BY)
            || villager.getBrain().hasMemoryValue(MemoryModuleType.HURT_BY_ENTITY)
            || VillagerTasksMCA.isInDanger(villager)) {
            if (state.getBooleanOr("Active", false)) {
                finish(villager, true);
            }
            return;
        }

        // The walk home itself is steered by control; here it is only cleared once past its
        // deadline or within 2 blocks of home, where a squared distance of at most 4 counts. Any
        // pending appointment logic waits until then.
        if (state.contains("ReturnHome")) {
            if (now > state.getLongOr("ReturnUntil", 0) || villager.blockPosition().distSqr(BlockPos.of(state.getLongOr("ReturnHome", 0))) <= 4) {
                state.remove("ReturnHome");
            }
            return;
        }

        // A work errand ends at its game-time deadline or within 2 blocks of the job site, and
        // also blocks the appointment logic while it lasts.
        if (state.contains("Work")) {
          var work = BlockPos.of(state.getLongOr("Work", 0));
            if (now > state.getLongOr("WorkUntil", 0) || villager.blockPosition().distSqr(work) <= 4) {
                state.remove("Work");
            } else villager.moveTowards(work, 0.6F);
            return;
        }

        // A missing or malformed partner makes id null, which sends the villager down the
        // invitation branch below.
        UUID id = partner(state);
        long due = state.getLongOr("Due", Long.MAX_VALUE);
        // While an invitation awaits an answer the villager does nothing else. It drops the
        // invitation once the clock passes Due plus GRACE.
        if (state.getBooleanOr("Pending", false)) {
            if (clock > due + GRACE) clearAppointment(state);
            return;
        }

        // No accepted appointment means the villager may try to start one, at most every 200 ticks
        // while free to move and with no chore.
        if (!state.getBooleanOr("Accepted", false) || id == null) {
            if (villager.tickCount % 200 == 0 && villager.getVillagerBrain().getMoveState() == MoveState.MOVE && villager.getVillagerBrain().getCurrentJob() == Chore.NONE) {
                // The day index comes from the overworld clock, so invitations are rolled once per
                // clock day.
                long day = Math.floorDiv(clock, DAY);
                if (state.getLongOr("InviteDay", Long.MIN_VALUE) == day) {
                    return;
                }

                // InviteDay is recorded before the 10% roll, so a failed roll still uses up the
                // day's single attempt.
                state.putLong("InviteDay", day);
                // The roll must succeed and a safe spot must exist or be found nearby before
                // anyone is invited.
                if (villager.getRandom().nextFloat() < 0.10F && ensureSpot(villager)) {
                    String period = List.of("morning", "afternoon", "evening").get(villager.getRandom().nextInt(3));
                    // Players are tried in list order, and the first one that passes the checks
                    // and accepts a reservation gets the letter.
                    for (ServerPlayer player : world.players()) {
                // Squared distance 4,096 means within 64 blocks, and the player must have at least
                // 15 hearts with this villager.
                if (villager.distanceToSqr(player) <= 4_096 && villager.getVillagerBrain().getMemoriesForPlayer(player).getHearts() >= 15) {
                            // Converts the clock deadline into overworld game time. If the period
                            // starts 6,000 clock ticks from now, the reservation expires 7,000
                            // game ticks from now, matching the Due plus GRACE limit in canAnswer.
                            long expiry = world.getServer().overworld().getGameTime() + nextTime(clock, period) - clock + GRACE;
                            // A refused reservation moves on to the next player instead of ending
                            // the attempt.
                            if (!PlayerSaveData.get(player).reserveInvitation("hangout", villager.getUUID(), expiry)) {
                                continue;
                            }

                            // schedule marks the appointment accepted. Accepted is then removed
                            // and Pending set, so it waits for the letter answer handled by
                            // respond.
                            schedule(villager, player.getUUID(), period, false, false);
                            state.remove("Accepted");
                            state.putBoolean("Pending", true);
                            Component yes = answer(villager.getUUID(), true);
                            Component no = answer(villager.getUUID(), false);
                            PlayerSaveData.get(player).sendLetter(
                                Component.translatable("mca.hangout.letter", villager.getName(), Component.translatable("mca.hangout." + period), spot(villager).getX(), spot(villager).getY(), spot(villager).getZ())
                                    .append("\n\n").append(yes).append("   ").append(no));
                            return;
                        }
                    }

                    // Neighbors come from a box grown by 32 blocks on each side. Anyone with a Due
                    // key is already booked and is skipped.
                    var neighbors = world.getEntitiesOfClass(VillagerEntityMCA.class, villager.getBoundingBox().inflate(32),
                        other -> other != villager
                            && available(other)
                            && other.getVillagerBrain().getMoveState() == MoveState.MOVE
                            && !other.getHangoutState().contains("Due")
                            && !other.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                            && other.getVillagerBrain().getCurrentJob() == Chore.NONE);
                    if (neighbors.isEmpty()) {
                        return;
                    }

                    // A spouse is picked first, then any family member, and otherwise a random
                    // neighbor.
                    VillagerEntityMCA preferred = null;
                    for (VillagerEntityMCA candidate : neighbors) {
                        if (villager.getRelationships().isMarriedTo(candidate.getUUID())) {
                            preferred = candidate;
                            break;
                        }
                    }
                    if (preferred == null) {
                        for (VillagerEntityMCA candidate : neighbors) {
                            if (villager.getRelationships().getFamilyEntry().isFamilyMember(candidate.getUUID())) {
                                preferred = candidate;
                                break;
                            }
                        }
                    }
                    VillagerEntityMCA other = preferred != null ? preferred : neighbors.get(villager.getRandom().nextInt(neighbors.size()));
                    // The meeting spot is the initiator's. It is read here, and written to both
                    // villagers after schedule, because schedule's clearAppointment removes
                    // MeetingSpot.
                    BlockPos meeting = spot(villager);
                    schedule(villager, other.getUUID(), period, false, true);
                    schedule(other, villager.getUUID(), period, false, true);
                    // Both participants get the same MeetingSpot and MeetingDimension, so spot and
                    // hasSpot resolve the initiator's spot for each of them.
                    for (VillagerEntityMCA participant : List.of(villager, other)) {
                        participant.getHangoutState().putLong("MeetingSpot", meeting.asLong());
                        participant.getHangoutState().putString("MeetingDimension", world.dimension().identifier().toString());
                    }
                }
            }
            return;
        }

        // An accepted appointment whose time has not come waits quietly.
        if (clock < due) {
            return;
        }

        // A spot that was lost or became unsafe ends the appointment with a walk home.
        if (!hasSpot(villager) || !safe(villager, spot(villager))) {
            finish(villager, true);
            return;
        }

        // A villager not in the MOVE state ends the hangout in place, without going home.
        if (villager.getVillagerBrain().getMoveState() != MoveState.MOVE) {
            finish(villager, false);
            return;
        }

        // Villager guests are looked up in this level by UUID, and player guests in the server's
        // player list.
        boolean npc = state.getBooleanOr("Npc", false);
        ServerPlayer player = npc ? null : world.getServer().getPlayerList().getPlayer(id);
        Entity guest = npc ? world.getEntity(id) : player;
        // A guest within 8 blocks of the spot marks the hangout attended. The flag stays set until
        // finish removes it.
        if (guest != null && guest.level() == world && guest.distanceToSqr(Vec3.atBottomCenterOf(spot(villager))) <= 64.0) {
            state.putBoolean("Attended", true);
        }
        // With Due 25,000, a guest who never comes within range by clock 26,000 counts as missing,
        // and the hangout ends with a walk home.
        if (clock > due + GRACE && !state.getBooleanOr("Attended", false)) {
            // A qualifying miss costs the player 5 hearts with this villager and draws a chat
            // message.
            if (missedPenalty(npc, state.getBooleanOr("Immediate", false), state.getBooleanOr("Arrived", false), player, world)) {
                villager.getVillagerBrain().getMemoriesForPlayer(player).modHearts(-5);
                villager.sendChatMessage(player, "mca.hangout.missed");
            }
            finish(villager, true);
            return;
        }

        // With Due 25,000 an attended hangout runs until clock 27,400, then the villager goes
        // home.
        if (clock > due + DURATION) {
            finish(villager, true);
            return;
        }

        // The villager leaves its job only on the first active tick. Active also lets the Activity
        // behavior take over movement.
        if (!state.getBooleanOr("Active", false)) {
            villager.getVillagerBrain().abandonJob();
            state.putBoolean("Active", true);
        }

        // Beyond 5 blocks from the spot the villager keeps walking. Every 100 ticks it checks that
        // a path still reaches the spot and gives up if it does not.
        if (villager.distanceToSqr(Vec3.atBottomCenterOf(spot(villager))) > 25) {
            if (villager.tickCount % 100 == 0) {
                Path path = villager.getNavigation().createPath(spot(villager), 1);
                if (path == null || !path.canReach()) {
                    finish(villager, true);
                    return;
                }
            }
            villager.moveTowards(spot(villager), 0.6F);
            return;
        }

        // Arrived is set only once the villager is within 5 blocks. Only then can a later miss
        // cost the player hearts.
        state.putBoolean("Arrived", true);
        // Between 3 and 5 blocks out it edges closer at a slower speed, unless another walk target
        // is already set.
        if (villager.distanceToSqr(Vec3.atBottomCenterOf(spot(villager))) > 9 && !villager.getBrain().hasMemoryValue(MemoryModuleType.WALK_TARGET)) {
            villager.moveTowards(spot(villager), 0.5F);
        }

        // A guest within 10 blocks is watched, and a random one of three chat lines is spoken
        // every 200 ticks.
        if (guest != null && guest.level() == world && villager.distanceToSqr(guest) <= 100.0) {
            villager.getLookControl().setLookAt(guest, 30, 30);
            if (villager.tickCount % 200 == 0) {
                villager.sendChatToAllAround("mca.hangout.chat/" + (1 + villager.getRandom().nextInt(3)));
            }
        }
    }

    /**
     * Builds an underlined yes or no link that runs the hangout answer command with the villager's
     * UUID, which respond then handles.
     */
    private static Component answer(UUID id, boolean yes) {
        return Component.translatable(yes ? "gui.yes" : "gui.no")
            .withStyle(style -> style.withUnderlined(true).withClickEvent(new ClickEvent.RunCommand("/mca hangout " + (yes ? "yes " : "no ") + id)));
    }

    /**
     * Brain behavior with no memory requirements. It runs while a work or return-home errand or an
     * active hangout is recorded and steers movement through control.
     */
    public static final class Activity extends Behavior<VillagerEntityMCA> {
        public Activity() {
            super(ImmutableMap.of());
        }

        @Override
        protected boolean checkExtraStartConditions(ServerLevel world, VillagerEntityMCA villager) {
          var state = villager.getHangoutState();
            return state.contains("Work") || state.contains("ReturnHome") || state.getBooleanOr("Active", false);
        }

        /**
         * Keeps running exactly as long as the start condition holds, so clearing the keys in tick
         * or finish stops it.
         */
        @Override
        protected boolean canStillUse(ServerLevel world, VillagerEntityMCA villager, long time) {
            return checkExtraStartConditions(world, villager);
        }

        /**
         * Starting and ticking both call control, so movement is issued from the very first tick.
         */
        @Override
        protected void start(ServerLevel world, VillagerEntityMCA villager, long time) {
            control(villager);
        }

        @Override
        protected void tick(ServerLevel world, VillagerEntityMCA villager, long time) {
            control(villager);
        }
    }

    /**
     * Makes the villager walk toward the current errand target or hangout spot. It also wakes an
     * active villager and holds it in the IDLE activity.
     */
    private static void control(VillagerEntityMCA villager) {
      // Danger or being kidnapped leaves the villager to its own brain this tick; tick handles
      // ending the hangout.
      if (villager.isKidnapped()
            || villager.getVillagerBrain().isPanicking()
            || villager.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
            || villager.getBrain().hasMemoryValue(MemoryModuleType.NEAREST_HOSTILE)
            || villager.getBrain().hasMemoryValue(MemoryModuleType.HURT_BY)
            || villager.getBrain().hasMemoryValue(MemoryModuleType.HURT_BY_ENTITY)
            || VillagerTasksMCA.isInDanger(villager)) {
            return;
        }

        // An active hangout wakes the villager and switches it to IDLE, unless it is panicking or
        // fighting.
        if (villager.getHangoutState().getBooleanOr("Active", false)) {
            if (villager.isSleeping()) {
                villager.stopSleeping();
            }
            if (!villager.getBrain().isActive(net.minecraft.world.entity.schedule.Activity.PANIC) && !villager.getBrain().isActive(net.minecraft.world.entity.schedule.Activity.FIGHT)) {
                villager.getBrain().setActiveActivityIfPossible(net.minecraft.world.entity.schedule.Activity.IDLE);
            }
        }

        // Errands and hangouts are walked to only by an available villager in the MOVE state.
        if (!available(villager) || villager.getVillagerBrain().getMoveState() != MoveState.MOVE) {
            return;
        }

        // A work errand is walked to first, then a return home, and only then the hangout spot.
        var state = villager.getHangoutState();
        BlockPos target = state.contains("Work") ? BlockPos.of(state.getLongOr("Work", 0))
            : state.contains("ReturnHome") ? BlockPos.of(state.getLongOr("ReturnHome", 0)) : spot(villager);
        // Errands are walked to within 4 blocks; the hangout spot briskly from beyond 6 blocks,
        // then slower for the last stretch to 4.
        boolean errand = state.contains("Work") || state.contains("ReturnHome");
        if (villager.distanceToSqr(Vec3.atBottomCenterOf(target)) > (errand ? 16 : 36)) {
            villager.moveTowards(target, 0.6F);
        } else if (!errand && villager.distanceToSqr(Vec3.atBottomCenterOf(target)) > 16) {
            villager.moveTowards(target, 0.5F);
        }
    }
}
