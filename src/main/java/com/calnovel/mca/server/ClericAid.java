/*
 * Pairs villagers who are hurt, infected, withered or recovering from captivity with the nearest
 * free cleric villager. It also pairs idle clerics with zombie villagers that are infirmary
 * patients, then moves each cleric through walking, treating and releasing. All state sits in
 * three weak-keyed maps keyed by the cleric (or, for call cooldowns, by the caller), so the maps
 * do not keep removed entities alive. tick runs once per villager: on that villager's every 20th
 * tick it prunes stale pairings, lets the villager call for help or, if a cleric, claim a zombie,
 * and then works the cleric's own job, with zombie work taken first. onCaptured and onRescued
 * clear every pairing a person is part of, and finish and finishZombie hand the cleric back to its
 * schedule.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ZombieVillagerEntityMCA;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.google.common.collect.MapMaker;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.SwingAnimation;

public final class ClericAid {
    /**
     * Cleric to villager patient. Guava weak keys compare by identity, so lookups match the exact
     * entity instance.
     */
    private static final Map<VillagerEntityMCA, Assignment> ASSIGNMENTS = new MapMaker().weakKeys().makeMap();
    /**
     * Cleric to zombie patient. A cleric may hold an entry here and one in ASSIGNMENTS at once,
     * because the villager search does not check this map.
     */
    private static final Map<VillagerEntityMCA, ZombieAssignment> ZOMBIE_ASSIGNMENTS = new MapMaker().weakKeys().makeMap();
    /**
     * Caller to the earliest game time it may chat again. A caller with no entry defaults to 0, so
     * its first call speaks at once.
     */
    private static final Map<VillagerEntityMCA, Long> NEXT_CALL = new MapMaker().weakKeys().makeMap();
    /**
     * Used both to inflate the search box and as a squared-distance limit (128 * 128 = 16384), so
     * targets must lie inside a sphere within that box.
     */
    private static final int HELP_RADIUS = 128;
    /**
     * In game ticks from the moment of pairing; at the normal 20 ticks per second this is three
     * minutes.
     */
    private static final int ASSIGNMENT_TIMEOUT = 3600;

    private ClericAid() {
    }

    /**
     * The entry sets are copied because finish and finishZombie remove from the maps while the
     * loop runs. Villager jobs end when the person is either the cleric or the patient; zombie
     * jobs end only when the person is the cleric, since their patients are zombies.
     */
    public static void onCaptured(VillagerEntityMCA person) {
        for (var entry : List.copyOf(ASSIGNMENTS.entrySet())) {
            if (entry.getKey() == person || entry.getValue().patient == person) {
                finish(entry.getKey());
            }
        }
        for (var entry : List.copyOf(ZOMBIE_ASSIGNMENTS.entrySet())) {
            if (entry.getKey() == person) {
                finishZombie(entry.getKey());
            }
        }
        NEXT_CALL.remove(person);
        person.getBrain().eraseMemory(MemoryModuleTypeMCA.RECOVERING_FROM_CAPTIVITY);
    }

    /**
     * The memory is set after onCaptured, because onCaptured erases it. While it is set, tick
     * keeps the villager calling for help until the recovery check in tick clears it.
     */
    public static void onRescued(VillagerEntityMCA person) {
        onCaptured(person);
        person.getBrain().setMemory(MemoryModuleTypeMCA.RECOVERING_FROM_CAPTIVITY, true);
    }

    /**
     * Counts infirmary patients, clerics holding either kind of job, and patients walking to their
     * cleric for a cure; a patient who is only being treated in place is not counted.
     */
    public static boolean isHelping(VillagerEntityMCA person) {
        return InfirmaryCare.isPatient(person) || ASSIGNMENTS.containsKey(person) || ZOMBIE_ASSIGNMENTS.containsKey(person)
                || ASSIGNMENTS.values().stream().anyMatch(a -> a.patient == person && a.seekingCure);
    }

    public static void tick(VillagerEntityMCA person) {
        if (!(person.level() instanceof ServerLevel world) || !person.isAlive()) {
            return;
        }

        long now = world.getGameTime();
        // Recovery ends only when all four hold, for example health 17 or more when max health is
        // 20.
        if (!person.isInfected() && !person.hasEffect(MobEffects.WITHER) && person.getHealth() >= person.getMaxHealth() * 0.85f && !person.isOnFire()) {
            person.getBrain().eraseMemory(MemoryModuleTypeMCA.RECOVERING_FROM_CAPTIVITY);
        }

        // Pruning runs on any villager's 20th tick and scans every pairing, not just this
        // villager's.
        if (person.tickCount % 20 == 0) {
            for (var entry : List.copyOf(ASSIGNMENTS.entrySet())) {
                VillagerEntityMCA cleric = entry.getKey();
                Assignment aid = entry.getValue();
                // A job also ends at expiry, when the two entities are in different levels, or
                // when either side is dead, removed or kidnapped.
                if (!cleric.isAlive() || cleric.isRemoved() || cleric.isKidnapped() || cleric.isNoAi()
                        || !aid.patient.isAlive() || aid.patient.isRemoved() || aid.patient.isKidnapped()
                        || cleric.level() != aid.patient.level() || cleric.level().getGameTime() >= aid.expires) {
                    finish(cleric);
                }
            }

            for (var entry : List.copyOf(ZOMBIE_ASSIGNMENTS.entrySet())) {
                VillagerEntityMCA cleric = entry.getKey();
                ZombieAssignment aid = entry.getValue();
                // The same pruning for zombie jobs, with no kidnap check on the zombie side.
                if (!cleric.isAlive() || cleric.isRemoved() || cleric.isKidnapped() || cleric.isNoAi()
                        || !aid.patient.isAlive() || aid.patient.isRemoved()
                        || cleric.level() != aid.patient.level()
                        || cleric.level().getGameTime() >= aid.expires) {
                    finishZombie(cleric);
                }
            }
        }

        // A hurt or infected villager calls out and the nearest free cleric takes the job
        if (!ProfessionsMCA.isRaider(person.getProfession()) && !person.isKidnapped() && !person.isNoAi()
                && (person.isInfected() || person.hasEffect(MobEffects.WITHER)
                || person.getHealth() <= person.getMaxHealth() * 0.25f
                || person.getBrain().hasMemoryValue(MemoryModuleTypeMCA.RECOVERING_FROM_CAPTIVITY))
                && person.tickCount % 20 == 0 && ASSIGNMENTS.values().stream().noneMatch(a -> a.patient == person)) {
            // The chat is rate-limited to once per 200 ticks, but the cleric search below still
            // runs every 20 ticks. nextInt(3) picks suffix 14, 15 or 16.
            if (now >= NEXT_CALL.getOrDefault(person, 0L)) {
                NEXT_CALL.put(person, now + 200L);
                person.sendChatToAllAround("villager.retreat/" + (14 + person.getRandom().nextInt(3)));
            }

            // A candidate cleric must be above a quarter of its health, free of villager jobs and
            // MedicalInsurance work, and not talking to a player. The closest one to the caller
            // wins. The noneMatch guard above keeps a patient to one cleric.
            world.getEntitiesOfClass(VillagerEntityMCA.class, person.getBoundingBox().inflate(HELP_RADIUS),
                            cleric -> cleric != person && cleric.isAlive() && !cleric.isNoAi() && !cleric.isKidnapped()
                                    && cleric.getHealth() > cleric.getMaxHealth() * 0.25f
                                    && cleric.getVillagerData().profession().is(VillagerProfession.CLERIC)
                                    && !ASSIGNMENTS.containsKey(cleric) && !MedicalInsurance.isHelping(cleric)
                                    && cleric.distanceToSqr(person) <= HELP_RADIUS * HELP_RADIUS
                                    && cleric.getInteractions().getInteractingPlayer().isEmpty()
                    ).stream()
                    .min(Comparator.comparingDouble(person::distanceToSqr))
                    .ifPresent(cleric -> {
                        // The start time fixes the expiry and delays the first treatment by 20
                        // ticks.
                        ASSIGNMENTS.put(cleric, new Assignment(person, now));
                        cleric.sendChatToAllAround("villager.cleric_response");
                    });
        }

        // An idle cleric picks the nearest zombie villager waiting for a cure
        if (person.getVillagerData().profession().is(VillagerProfession.CLERIC) && !person.isNoAi()
                && !person.isKidnapped() && person.getHealth() > person.getMaxHealth() * 0.25f
                && person.tickCount % 20 == 0 && !ASSIGNMENTS.containsKey(person)
                && !ZOMBIE_ASSIGNMENTS.containsKey(person) && !MedicalInsurance.isHelping(person)
                && person.getInteractions().getInteractingPlayer().isEmpty()) {
            // Zombies already claimed by another cleric, or already converting, are skipped, so
            // each zombie gets at most one cleric from here.
            world.getEntitiesOfClass(ZombieVillagerEntityMCA.class, person.getBoundingBox().inflate(HELP_RADIUS),
                    zombie -> zombie.isAlive() && !zombie.isRemoved() && InfirmaryCare.isZombiePatient(zombie)
                            && !zombie.isConverting()
                            && ZOMBIE_ASSIGNMENTS.values().stream().noneMatch(za -> za.patient == zombie)
                            && zombie.distanceToSqr(person) <= HELP_RADIUS * HELP_RADIUS
            ).stream().min(Comparator.comparingDouble(person::distanceToSqr))
                    .ifPresent(zombie -> {
                        ZOMBIE_ASSIGNMENTS.put(person, new ZombieAssignment(zombie, now));
                        person.sendChatToAllAround("villager.cleric_response");
                    });
        }

        // Zombie work takes priority: a villager job held by the same cleric waits, and its expiry
        // keeps running meanwhile.
        ZombieAssignment zombieAssignment = ZOMBIE_ASSIGNMENTS.get(person);
        if (zombieAssignment != null) {
            tickZombieAid(person, zombieAssignment, world, now);
            return;
        }

        Assignment assignment = ASSIGNMENTS.get(person);
        if (assignment == null) {
            return;
        }

        VillagerEntityMCA patient = assignment.patient;
        // Care continues only while the cleric is fit, in range and in time, and the patient still
        // needs it: infected, withered, below 85% health or burning. Any failure falls through to
        // finish below.
        if (person.getVillagerData().profession().is(VillagerProfession.CLERIC)
                && !person.isNoAi() && !(person.getHealth() <= person.getMaxHealth() * 0.25f)
                && !person.isKidnapped() && patient.isAlive() && !patient.isKidnapped()
                && !patient.isNoAi() && !ProfessionsMCA.isRaider(patient.getProfession())
                && patient.level() == world && !(patient.distanceToSqr(person) > HELP_RADIUS * HELP_RADIUS)
                && now < assignment.expires
                && (patient.isInfected() || patient.hasEffect(MobEffects.WITHER)
                || !(patient.getHealth() >= patient.getMaxHealth() * 0.85f) || patient.isOnFire())) {
            // An infected patient outside the infirmary and not talking to a player walks toward
            // the cleric. seekingCure records this so releasePatient can undo it later.
            if (patient.isInfected() && !InfirmaryCare.isPatient(patient) && patient.getInteractions().getInteractingPlayer().isEmpty()) {
                assignment.seekingCure = true;
                if (patient.isSleeping()) {
                    patient.stopSleeping();
                }
                patient.getBrain().setActiveActivityIfPossible(Activity.IDLE);
                patient.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(person, true));
                patient.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(new EntityTracker(person, false), 0.65f, 1));
            }

            if (person.isSleeping()) {
                person.stopSleeping();
            }

            person.getBrain().setActiveActivityIfPossible(Activity.IDLE);
            person.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(patient, true));
            // Infection and wither are treated at 2 blocks, while potions are thrown from 6. The
            // walk target's closeness (1 or 3) is set to match, and line of sight is also
            // required.
            double treatmentRange = patient.isInfected() || patient.hasEffect(MobEffects.WITHER) ? 2.0 : 6.0;
            if (person.distanceToSqr(patient) > treatmentRange * treatmentRange || !person.hasLineOfSight(patient)) {
                person.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                        new WalkTarget(new EntityTracker(patient, false), 0.65f,
                                patient.isInfected() || patient.hasEffect(MobEffects.WITHER) ? 1 : 3));
                return;
            }

            person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            person.getNavigation().stop();
            // nextPotion spaces treatments 60 ticks apart after the first.
            if (now < assignment.nextPotion) {
                return;
            }

            // Wither is removed before anything else. An infected patient is cured on a later
            // step, 60 ticks on.
            if (patient.hasEffect(MobEffects.WITHER)) {
                person.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT);
                world.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, Items.MILK_BUCKET),
                        patient.getX(), patient.getY() + 0.5, patient.getZ(), 8, 0.15, 0.1, 0.15, 0.02);
                patient.playSound(SoundEvents.GENERIC_DRINK.value(), 1.0f, 1.0f);
                patient.removeEffect(MobEffects.WITHER);
                assignment.nextPotion = now + 60L;
                return;
            }

            // Curing the infection also ends the walk toward the cleric. The job stays open if the
            // patient is still below 85% health or burning, so potions follow.
            if (patient.isInfected()) {
                person.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT);
                world.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, Items.GOLDEN_APPLE),
                        patient.getX(), patient.getY() + patient.getBbHeight() * 0.8, patient.getZ(),
                        8, 0.15, 0.1, 0.15, 0.02);
                patient.playSound(SoundEvents.GENERIC_EAT.value(), 1.0f, 1.0f);
                patient.setInfected(false);
                patient.ate();
                releasePatient(assignment);
                assignment.nextPotion = now + 60L;
                if (patient.getHealth() >= patient.getMaxHealth() * 0.85f && !patient.isOnFire()) {
                    finish(person);
                }
                return;
            }

            // Priority runs: fire resistance if burning without it, then strong healing at or
            // below half health, then regeneration if absent, else healing. With max 20, health 8
            // gets strong healing, and health 14 that already has regeneration gets healing.
            Holder<Potion> potion = patient.isOnFire() && !patient.hasEffect(MobEffects.FIRE_RESISTANCE)
                    ? Potions.FIRE_RESISTANCE
                    : patient.getHealth() <= patient.getMaxHealth() * 0.5f
                    ? Potions.STRONG_HEALING
                    : !patient.hasEffect(MobEffects.REGENERATION)
                    ? Potions.REGENERATION
                    : Potions.HEALING;
            RaiderCombat.throwPotion(world, person, patient, potion);
            assignment.nextPotion = now + 60L;
            return;
        }

        finish(person);
    }

    /**
     * Safe to call when there is no villager job, since only the cleric's movement is reset then.
     * Rebuilding the activity from the schedule undoes the IDLE activity forced during care.
     */
    private static void finish(VillagerEntityMCA cleric) {
        Assignment assignment = ASSIGNMENTS.remove(cleric);
        if (assignment != null) {
            releasePatient(assignment);
        }
        cleric.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        cleric.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
        cleric.getNavigation().stop();
        cleric.getBrain().updateActivityFromSchedule(cleric.level().environmentAttributes(), cleric.level().getGameTime(), cleric.position());
    }

    /**
     * Acts only while seekingCure is set and clears it first, so repeated calls restore the
     * patient's schedule only once.
     */
    private static void releasePatient(Assignment assignment) {
        if (!assignment.seekingCure) {
            return;
        }

        assignment.seekingCure = false;
        VillagerEntityMCA patient = assignment.patient;
        patient.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        patient.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
        patient.getNavigation().stop();
        patient.getBrain().updateActivityFromSchedule(patient.level().environmentAttributes(), patient.level().getGameTime(), patient.position());
    }

    /**
     * expires is fixed at pairing, while nextPotion moves forward after each treatment.
     */
    private static final class Assignment {
        final VillagerEntityMCA patient;
        final long expires;
        long nextPotion;
        boolean seekingCure;

        Assignment(VillagerEntityMCA patient, long now) {
            this.patient = patient;
            this.expires = now + ASSIGNMENT_TIMEOUT;
            this.nextPotion = now + 20L;
        }
    }

    /**
     * The job ends if the cleric stops being fit, the zombie is gone, out of range or in another
     * level, time runs out, or the zombie is converting after weakness was applied.
     */
    private static void tickZombieAid(VillagerEntityMCA cleric, ZombieAssignment assignment, ServerLevel world, long now) {
        ZombieVillagerEntityMCA zombie = assignment.patient;
        if (!cleric.getVillagerData().profession().is(VillagerProfession.CLERIC) || cleric.isNoAi()
                || cleric.getHealth() <= cleric.getMaxHealth() * 0.25f || cleric.isKidnapped()
                || !zombie.isAlive() || zombie.isRemoved() || zombie.level() != world
                || zombie.distanceToSqr(cleric) > HELP_RADIUS * HELP_RADIUS || now >= assignment.expires
                || zombie.isConverting() && assignment.splashedWeakness) {
            finishZombie(cleric);
            return;
        }

        if (cleric.isSleeping()) {
            cleric.stopSleeping();
        }
        cleric.getBrain().setActiveActivityIfPossible(Activity.IDLE);
        cleric.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(zombie, true));

        // The zombie must be within 3.5 blocks and in line of sight before either cure step runs.
        double reachDist = 3.5;
        if (cleric.distanceToSqr(zombie) > reachDist * reachDist || !cleric.hasLineOfSight(zombie)) {
            cleric.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(new EntityTracker(zombie, false), 0.65f, 2));
            return;
        }
        cleric.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        cleric.getNavigation().stop();

        if (now < assignment.nextStep) {
            return;
        }

        // The cure takes two steps: weakness first, then the golden apple
        if (!assignment.splashedWeakness) {
            // Weakness is also added directly, 400 ticks at level I, regardless of where the
            // thrown potion lands.
            RaiderCombat.throwPotion(world, cleric, zombie, Potions.WEAKNESS);
            zombie.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 400, 0));
            assignment.splashedWeakness = true;
            // The golden apple step comes at least 40 ticks after the weakness step.
            assignment.nextStep = now + 40L;
            return;
        }

        cleric.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT);
        world.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, Items.GOLDEN_APPLE),
                zombie.getX(), zombie.getY() + zombie.getBbHeight() * 0.8, zombie.getZ(), 16, 0.2, 0.2, 0.2, 0.05);
        zombie.playSound(SoundEvents.GENERIC_EAT.value(), 1.0f, 1.0f);
        zombie.playSound(SoundEvents.ZOMBIE_VILLAGER_CURE, 1.0f, 1.0f);
        // The conversion time is 2400 to 3600 ticks, since nextInt(1201) yields 0 to 1200. The
        // cleric's UUID goes with it.
        zombie.startConvertingByCleric(cleric.getUUID(), world.getRandom().nextInt(1201) + 2400);

        // The job ends as soon as conversion starts; the cleric does not wait for it to finish.
        finishZombie(cleric);
    }

    /**
     * Only the cleric is reset, because a zombie patient carries no state set by this class.
     */
    private static void finishZombie(VillagerEntityMCA cleric) {
        ZOMBIE_ASSIGNMENTS.remove(cleric);
        cleric.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        cleric.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
        cleric.getNavigation().stop();
        cleric.getBrain().updateActivityFromSchedule(cleric.level().environmentAttributes(), cleric.level().getGameTime(), cleric.position());
    }

    private static final class ZombieAssignment {
        final ZombieVillagerEntityMCA patient;
        final long expires;
        long nextStep;
        boolean splashedWeakness;

        ZombieAssignment(ZombieVillagerEntityMCA patient, long now) {
            this.patient = patient;
            this.expires = now + ASSIGNMENT_TIMEOUT;
            // The first step can happen 10 ticks after the claim.
            this.nextStep = now + 10L;
        }
    }
}
