package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Enemy;

public final class FamilyCalm {
    private FamilyCalm() {
    }

    /**
     * triggerTime is the game time at which the calm runs. Entities are stored by UUID and looked
     * up again at run time, so the record holds no live references.
     */
    private record PendingCalm(UUID screamerId, UUID calmerId, long triggerTime, boolean isSpouse) {
    }

    /**
     * The key is the screamer's UUID and the value is the game time its last calm was scheduled.
     * Entries are never removed.
     */
    private static final Map<UUID, Long> LAST_CALMED_TIME = new ConcurrentHashMap<>();
    /**
     * Shared queue. Every access is synchronized on the list, except the unlocked isEmpty() fast
     * path in tick.
     */
    private static final List<PendingCalm> PENDING_CALMS = new ArrayList<>();

    /**
     * Called when a villager screams. Picks a family member to calm them down after a short delay.
     */
    public static void onVillagerScream(VillagerEntityMCA screamer) {
        // Runs on the server only. A dead screamer gets no calmer.
        if (screamer.level().isClientSide() || !screamer.isAlive()) return;

        long now = screamer.level().getGameTime();
        Long lastCalmed = LAST_CALMED_TIME.get(screamer.getUUID());
        // 180 ticks are 9 seconds. The cooldown counts from when the calm was scheduled, not from
        // when it ran.
        if (lastCalmed != null && (now - lastCalmed) < 180L) {
            // Already calmed recently (within 9 seconds). Don't schedule another calm.
            return;
        }

        // Find a family member within 16 blocks
        List<VillagerEntityMCA> candidates = screamer.level().getEntitiesOfClass(
                VillagerEntityMCA.class,
                screamer.getBoundingBox().inflate(16.0),
                calmer -> calmer != screamer
                        && calmer.isAlive()
                        && !calmer.isSleeping()
                        && !calmer.isNoAi()
                        && !calmer.isToYoungToSpeak()
                        && !calmer.isKidnapped()
                        && RaiderSocial.isFamily(screamer, calmer)
        );

        if (candidates.isEmpty()) return;

        // Priority: 1. Spouse, 2. Parents, 3. Children, 4. Other relatives; ties broken by distance
        Comparator<VillagerEntityMCA> priority = Comparator
                .<VillagerEntityMCA>comparingInt(calmer -> {
                    // Rank 0 is the spouse. Rank 1 is a calmer listed as the screamer's parent.
                    // Rank 2 is a calmer who has the screamer as a parent. Rank 3 is anyone else.
                    // Lower ranks win, then the nearer calmer.
                    if (calmer.getRelationships().isMarriedTo(screamer.getUUID())) return 0;
                    if (screamer.getRelationships().getFamilyEntry().isParent(calmer.getUUID())) return 1;
                    if (calmer.getRelationships().getFamilyEntry().isParent(screamer.getUUID())) return 2;
                    return 3;
                })
                .thenComparingDouble(calmer -> calmer.distanceToSqr(screamer));

        VillagerEntityMCA calmer = candidates.stream()
                .min(priority)
                .orElse(null);

        // This cannot happen because the list is not empty, but it guards the stream result.
        if (calmer == null) return;

        // Whether the calmer is the spouse is fixed now, so the dialogue and mood bonus match the
        // choice even if the marriage changes during the delay.
        boolean isSpouse = calmer.getRelationships().isMarriedTo(screamer.getUUID());

        // Register the calm cooldown
        LAST_CALMED_TIME.put(screamer.getUUID(), now);

        // Queue up the calm delay
        synchronized (PENDING_CALMS) {
            // 14 ticks is about 0.7 seconds before the calmer reacts.
            PENDING_CALMS.add(new PendingCalm(screamer.getUUID(), calmer.getUUID(), now + 14L, isSpouse));
        }
    }

    /**
     * Ticked for each villager to see if any calm delay has elapsed.
     */
    public static void tick(VillagerEntityMCA entity) {
        // The queue is global, so whichever villager ticks first runs every due calm, not only its
        // own. This check reads outside the lock as a cheap early exit.
        if (entity.level().isClientSide() || PENDING_CALMS.isEmpty()) return;
        long now = entity.level().getGameTime();

        List<PendingCalm> due = new ArrayList<>();
        synchronized (PENDING_CALMS) {
            Iterator<PendingCalm> it = PENDING_CALMS.iterator();
            while (it.hasNext()) {
                PendingCalm pc = it.next();
                // Due entries are moved out under the lock, so each calm runs exactly once even
                // though many villagers tick.
                if (now >= pc.triggerTime()) {
                    due.add(pc);
                    it.remove();
                }
            }
        }

        // Run the calm logic for any due calms
        for (PendingCalm pc : due) {
            // Entities are looked up only in the ticking villager's level. A calm is dropped
            // silently if either villager is unloaded or in another level.
            if (entity.level() instanceof ServerLevel serverLevel) {
                var screamerEntity = serverLevel.getEntity(pc.screamerId());
                var calmerEntity = serverLevel.getEntity(pc.calmerId());
                if (screamerEntity instanceof VillagerEntityMCA screamer
                        && calmerEntity instanceof VillagerEntityMCA calmer) {
                    executeCalm(screamer, calmer, pc.isSpouse());
                }
            }
        }
    }

    private static void executeCalm(VillagerEntityMCA screamer, VillagerEntityMCA calmer, boolean isSpouse) {
        // Ensure both are still alive and within reasonable distance (24 blocks sq = 576)
        if (!screamer.isAlive() || !calmer.isAlive() || screamer.distanceToSqr(calmer) > 576.0) return;

        // Say a calming dialogue key
        String dialogueKey = isSpouse ? "villager.calm.spouse" : "villager.calm.relative";
        calmer.sendChatToAllAround(dialogueKey);

        // Make them look at each other
        calmer.getLookControl().setLookAt(screamer, 30.0F, 30.0F);
        screamer.getLookControl().setLookAt(calmer, 30.0F, 30.0F);

        // Calmer goes over to screamer, but only if not panicking and not under orders
        if (calmer.distanceToSqr(screamer) > 4.0
                && !calmer.getVillagerBrain().isPanicking()
                && !FamilyEmotions.isOrdered(calmer)) {
            // 0.65 is the navigation speed modifier.
            calmer.getNavigation().moveTo(screamer, 0.65);
        }

        // Broadcast entity event 16 for both villagers
        screamer.level().broadcastEntityEvent(screamer, (byte) 16);
        calmer.level().broadcastEntityEvent(calmer, (byte) 16);

        // If screamer is panic talking, stop "panicking" (clear the speaking block override)
        screamer.clearPanicTalkBlock();

        // Raise mood by some amount
        screamer.getVillagerBrain().modifyMoodValue(isSpouse ? 5 : 3);

        // If there is no immediate danger, erase their panic memories (like hurt by) so they stop defensive actions/panicking
        boolean immediateDanger = !screamer.level().getEntitiesOfClass(
                LivingEntity.class,
                screamer.getBoundingBox().inflate(6.0),
                e -> e instanceof Enemy && e.isAlive()
        ).isEmpty();

        // Hurt memories are kept while an Enemy is within 6 blocks, so the screamer can still
        // react to a real threat.
        if (!immediateDanger) {
            screamer.getBrain().eraseMemory(MemoryModuleType.HURT_BY);
            screamer.getBrain().eraseMemory(MemoryModuleType.HURT_BY_ENTITY);
        }
    }
}
