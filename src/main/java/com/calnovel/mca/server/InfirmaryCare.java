/*
 * Sends villagers, zombie villagers and zombified piglins to infirmary beds and keeps each one's
 * stay in one of three weak-keyed maps. Repeated calls to tick, tickZombie or tickZombifiedPiglin
 * first pick a free, reachable infirmary head-bed and record a Stay, then on later calls walk the
 * entity there, put it to sleep, heal it and finally discharge it. Every bed search checks all
 * three maps, so two live patients in the same level never claim the same bed. The discharge
 * methods remove the map entry and wake the entity, and CareActivity drives villager stays through
 * the brain.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.compat.SickenedCompat;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ZombieVillagerEntityMCA;
import com.calnovel.mca.entity.ai.navigation.TerrainSafety;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.world.data.Building;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.MapMaker;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class InfirmaryCare {
    /**
     * Weak keys let an entry vanish once the entity is no longer referenced elsewhere; Guava
     * weak-key maps compare keys by identity, not equals.
     */
    private static final Map<VillagerEntityMCA, Stay> PATIENTS = new MapMaker().weakKeys().makeMap();
    private static final Map<ZombieVillagerEntityMCA, Stay> ZOMBIE_PATIENTS = new MapMaker().weakKeys().makeMap();
    private static final Map<ZombifiedPiglin, Stay> ZOMBIFIED_PIGLIN_PATIENTS = new MapMaker().weakKeys().makeMap();

    private InfirmaryCare() {
    }
    /**
     * True for the whole stay, including while the villager is still walking to its bed.
     */
    public static boolean isPatient(VillagerEntityMCA person) {
        return PATIENTS.containsKey(person);
    }

    public static boolean isZombiePatient(ZombieVillagerEntityMCA zombie) {
        return ZOMBIE_PATIENTS.containsKey(zombie);
    }

    public static boolean isZombifiedPiglinPatient(ZombifiedPiglin piglin) {
        return ZOMBIFIED_PIGLIN_PATIENTS.containsKey(piglin);
    }

    /**
     * Reports whether a live patient of any kind in this level has already claimed pos; entries
     * for dead entities or other levels do not count.
     */
    public static boolean isInfirmaryBed(ServerLevel world, BlockPos pos) {
        return PATIENTS.entrySet().stream().anyMatch(e -> e.getKey().isAlive() && e.getKey().level() == world && e.getValue().bed.equals(pos))
                || ZOMBIE_PATIENTS.entrySet().stream().anyMatch(e -> e.getKey().isAlive() && e.getKey().level() == world && e.getValue().bed.equals(pos))
                || ZOMBIFIED_PIGLIN_PATIENTS.entrySet().stream().anyMatch(e -> e.getKey().isAlive() && e.getKey().level() == world && e.getValue().bed.equals(pos));
    }

    /**
     * Unlike isInfirmaryBed, this ignores patients: it asks whether pos lies inside an infirmary
     * building of any village whose border contains it with zero margin.
     */
    public static boolean isRegisteredInfirmaryBed(ServerLevel world, BlockPos pos) {
        return VillageManager.get(world).findVillages(village -> village.isWithinBorder(pos, 0))
                .anyMatch(village -> containsInfirmaryBed(village, pos));
    }

    private static boolean containsInfirmaryBed(Village village, BlockPos pos) {
        return village.getBuildingsOfType("infirmary").anyMatch(building -> building.containsPos(pos));
    }

    /**
     * Any one of infection, the SickenedCompat check or the wither effect makes a villager sick
     * enough to admit and keeps it from being discharged as healed.
     */
    private static boolean sick(VillagerEntityMCA person) {
        return person.isInfected() || SickenedCompat.sick(person) || person.hasEffect(MobEffects.WITHER);
    }

    /**
     * Health at or below 1.0 counts as an emergency. Emergency villagers skip the path check and
     * the player-interaction delay, and are teleported straight into bed.
     */
    public static boolean emergency(VillagerEntityMCA person) {
        return person.isAlive()
                && person.getHealth() <= 1.0F
                && !person.isKidnapped()
                && !person.isNoAi()
                && !ProfessionsMCA.isRaider(person.getProfession());
    }

    /**
     * One step of a villager's stay: validate, admit if needed, then walk, sleep, heal or
     * discharge. It may run several times in one game tick, from CareActivity and possibly
     * elsewhere.
     */
    public static void tick(VillagerEntityMCA person) {
        if (!(person.level() instanceof ServerLevel world)) {
            return;
        }

        Stay stay = PATIENTS.get(person);

        // Any of these states ends a stay at once, with no walk target set away from the bed.
        if (!person.isAlive()
                || person.isRemoved()
                || person.isKidnapped()
                || person.isNoAi()
                || ProfessionsMCA.isRaider(person.getProfession())
                || VillageWarfare.isFunFighting(person)) {
            if (stay != null) {
                discharge(person, false);
            }
            return;
        }

        // A villager that is neither admitted nor in an emergency only looks for a bed every 40
        // ticks, which limits the cost of the bed search.
        if (stay == null
                && !emergency(person)
                && person.tickCount % 40 != 0) {
            return;
        }

        // Admission needs sickness or health at most a quarter of max; with max 20, health 5.0 is
        // admitted but 5.5 is not.
        if (stay == null
                && !sick(person)
                && person.getHealth() > person.getMaxHealth() * 0.25F) {
            return;
        }

        // A non-emergency villager talking to a player is not pulled away to the infirmary.
        if (stay == null
                && !emergency(person)
                && person.getInteractions().getInteractingPlayer().isPresent()) {
            return;
        }

        Optional<Village> homeVillage = person.getResidency().getHomeVillage();

        // A stay ends when the villager has no home village or the bed no longer lies inside one
        // of that village's infirmary buildings.
        if (stay != null && (homeVillage.isEmpty() || !containsInfirmaryBed(homeVillage.get(), stay.bed))) {
            discharge(person, false);
            return;
        }

        if (stay == null) {
            // Candidates come only from the home village's infirmaries and must be a loaded,
            // unoccupied head half with no fluid and no collision above. Sorting by squared
            // distance happens before the path filter, and findFirst stops the stream early, so
            // createPath runs nearest-first only until one bed is reachable.
            Optional<BlockPos> bed = homeVillage.stream()
                    .flatMap(v -> v.getBuildingsOfType("infirmary"))
                    .flatMap(building -> building.getBlockPosStream())
                    .filter(pos -> world.hasChunkAt(pos))
                    .filter(pos -> BedCompatibility.isBed(world.getBlockState(pos))
                            && world.getBlockState(pos).getValue(BedBlock.PART) == BedPart.HEAD
                            && !world.getBlockState(pos).getValue(BedBlock.OCCUPIED))
                    .filter(pos -> world.getFluidState(pos).isEmpty()
                            && world.getBlockState(pos.above()).getCollisionShape(world, pos.above()).isEmpty())
                    .filter(pos -> PATIENTS.entrySet().stream()
                            .noneMatch(e -> e.getKey().isAlive() && e.getKey().level() == world && e.getValue().bed.equals(pos)))
                    .filter(pos -> ZOMBIE_PATIENTS.entrySet().stream()
                            .noneMatch(e -> e.getKey().isAlive() && e.getKey().level() == world && e.getValue().bed.equals(pos)))
                    .filter(pos -> ZOMBIFIED_PIGLIN_PATIENTS.entrySet().stream()
                            .noneMatch(e -> e.getKey().isAlive() && e.getKey().level() == world && e.getValue().bed.equals(pos)))
                    .sorted(Comparator.comparingDouble(pos -> person.distanceToSqr(Vec3.atCenterOf(pos))))
                    .filter(pos -> {
                        // An emergency villager is teleported to the bed, so it does not need a
                        // path.
                        if (emergency(person)) {
                            return true;
                        }

                        Path path = person.getNavigation().createPath(pos, 1);
                        return path != null && path.canReach();
                    })
                    .findFirst();

            if (bed.isEmpty()) {
                return;
            }

            // immutable() keeps the stored bed from changing if the stream yields a mutable
            // position. The start time feeds the 12000-tick limit below.
            stay = new Stay(bed.get().immutable(), world.getGameTime());
            PATIENTS.put(person, stay);
            person.getVillagerBrain().abandonJob();
            // On emergency admission, combat, riding, motion, fire and fall damage are cleared.
            // The villager is then placed 0.5625 above the bed block's base and put to sleep.
            if (emergency(person)) {
                person.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
                person.setTarget(null);
                person.getNavigation().stop();
                person.stopRiding();
                person.setDeltaMovement(Vec3.ZERO);
                person.setRemainingFireTicks(0);
                person.fallDistance = 0.0D;
                person.teleportTo(stay.bed.getX() + 0.5D, stay.bed.getY() + 0.5625D, stay.bed.getZ() + 0.5D);
                person.startSleeping(stay.bed);
            }
        }

        // An emergency villager that has woken or left the bed is snapped back into it. This check
        // runs on every call, even a repeated one in the same tick.
        if (emergency(person) && !person.isSleeping()) {
            person.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            person.setTarget(null);
            person.getNavigation().stop();
            person.setDeltaMovement(Vec3.ZERO);
            person.teleportTo(stay.bed.getX() + 0.5D, stay.bed.getY() + 0.5625D, stay.bed.getZ() + 0.5D);
            person.startSleeping(stay.bed);
        }

        // lastTick keeps the rest of the method to once per game tick, so extra calls neither heal
        // twice nor reset walk targets.
        if (stay.lastTick == world.getGameTime()) {
            return;
        }

        stay.lastTick = world.getGameTime();

        // The stay ends with a walk away from the bed when the bed is gone, after more than 12000
        // ticks, or once the villager is not sick and at 85% of max health or more; with max 20
        // that is 17.
        if (!BedCompatibility.isBed(world.getBlockState(stay.bed))
                || world.getGameTime() - stay.started > 12_000L
                || (!sick(person) && person.getHealth() >= person.getMaxHealth() * 0.85F)) {
            discharge(person, true);
            return;
        }

        // Switching to IDLE keeps scheduled activities from pulling the villager away while it is
        // a patient.
        person.getBrain().setActiveActivityIfPossible(Activity.IDLE);

        // A squared distance above 4.0 means more than 2 blocks from the bed centre. The villager
        // is woken and given a walk target at speed 0.65 that counts as reached within 1 block.
        if (person.distanceToSqr(Vec3.atCenterOf(stay.bed)) > 4.0D) {
            if (person.isSleeping()) {
                person.stopSleeping();
            }

            person.setRestingInInfirmary(false);
            person.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(stay.bed, 0.65F, 1));
            return;
        }

        // At the bed, walking and movement input are cleared. The vertical speed is kept so
        // gravity still acts.
        person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        person.getNavigation().stop();
        person.setXxa(0.0F);
        person.setZza(0.0F);
        person.setDeltaMovement(0.0D, person.getDeltaMovement().y, 0.0D);
        person.setRestingInInfirmary(false);

        if (!person.isSleeping()) {
            person.startSleeping(stay.bed);
        }

        // Heals 1 point on ticks where tickCount is a multiple of 40, only below 85%; with max 20,
        // going from 5 to 17 needs 12 heals, at least 480 ticks.
        if (person.getHealth() < person.getMaxHealth() * 0.85F && person.tickCount % 40 == 0) {
            person.heal(1.0F);
        }
    }


    /**
     * Zombie villagers have no health or sickness check: any live one that finds a free reachable
     * bed is admitted. Its stay ends only when it dies, is removed or the bed breaks.
     */
    public static void tickZombie(ZombieVillagerEntityMCA zombie) {
        if (!(zombie.level() instanceof ServerLevel world)) return;

        Stay stay = ZOMBIE_PATIENTS.get(zombie);

        // Bail if already gone
        if (!zombie.isAlive() || zombie.isRemoved()) {
            if (stay != null) {
                dischargeZombie(zombie);
            }
            return;
        }

        // Not yet assigned to a bed — every 20 ticks
        if (stay == null) {
            if (zombie.tickCount % 20 != 0) return;

            // The search covers every village whose border lies within 128 blocks, not just one
            // home village.
            Stream<Village> villages = VillageManager.get(world).findVillages(v -> v.isWithinBorder(zombie.blockPosition(), 128));

            Optional<BlockPos> bed = villages
                    .flatMap(v -> v.getBuildingsOfType("infirmary"))
                    .flatMap(building -> building.getBlockPosStream())
                    .filter(pos -> world.hasChunkAt(pos))
                    .filter(pos -> BedCompatibility.isBed(world.getBlockState(pos)) && world.getBlockState(pos).getValue(BedBlock.PART) == BedPart.HEAD && !world.getBlockState(pos).getValue(BedBlock.OCCUPIED))
                    .filter(pos -> world.getFluidState(pos).isEmpty() && world.getBlockState(pos.above()).getCollisionShape(world, pos.above()).isEmpty())
                    .filter(pos -> PATIENTS.entrySet().stream().noneMatch(e -> e.getKey().isAlive() && e.getKey().level() == world && e.getValue().bed.equals(pos)))
                    .filter(pos -> ZOMBIE_PATIENTS.entrySet().stream().noneMatch(e -> e.getKey().isAlive() && e.getKey().level() == world && e.getValue().bed.equals(pos)))
                    .filter(pos -> ZOMBIFIED_PIGLIN_PATIENTS.entrySet().stream().noneMatch(e -> e.getKey().isAlive() && e.getKey().level() == world && e.getValue().bed.equals(pos)))
                    .filter(pos -> zombie.distanceToSqr(Vec3.atCenterOf(pos)) <= 16384.0D)
                    .sorted(Comparator.comparingDouble(pos -> zombie.distanceToSqr(Vec3.atCenterOf(pos))))
                    .filter(pos -> {
                        Path path = zombie.getNavigation().createPath(pos, 1);
                        return path != null && path.canReach();
                    })
                    .findFirst();

            if (bed.isEmpty()) return;

            stay = new Stay(bed.get().immutable(), world.getGameTime());
            ZOMBIE_PATIENTS.put(zombie, stay);
            // Clearing the target stops it chasing anything once it has a bed.
            zombie.setTarget(null);
        }

        // Run once per game tick
        if (stay.lastTick == world.getGameTime()) return;
        stay.lastTick = world.getGameTime();

        // Bed gone — discharge
        if (!BedCompatibility.isBed(world.getBlockState(stay.bed))) {
            dischargeZombie(zombie);
            return;
        }

        zombie.setTarget(null);
        // Fire is put out on every step of the stay.
        zombie.setRemainingFireTicks(0);

        // Walk to bed
        if (zombie.distanceToSqr(Vec3.atCenterOf(stay.bed)) > 3.0D) {
            if (zombie.isSleeping()) {
                zombie.stopSleeping();
            }
            zombie.getNavigation().moveTo(stay.bed.getX() + 0.5D, stay.bed.getY(), stay.bed.getZ() + 0.5D, 1.0D);
            return;
        }

        // At bed — stop and sleep
        zombie.getNavigation().stop();
        zombie.setDeltaMovement(0.0D, zombie.getDeltaMovement().y, 0.0D);
        if (!zombie.isSleeping()) {
            // Teleporting first sets the zombie on the bed surface before it starts sleeping.
            zombie.teleportTo(stay.bed.getX() + 0.5D, stay.bed.getY() + 0.5625D, stay.bed.getZ() + 0.5D);
            zombie.startSleeping(stay.bed);
        }
    }

    /**
     * Safe to call when the zombie is not a patient: remove on a missing key is a no-op, and
     * waking only happens if it is asleep.
     */
    public static void dischargeZombie(ZombieVillagerEntityMCA zombie) {
        ZOMBIE_PATIENTS.remove(zombie);
        if (zombie.isSleeping()) {
            zombie.stopSleeping();
        }
        zombie.getNavigation().stop();
    }

    /**
     * Same flow as tickZombie, but admission needs lost health or a cure tag, and the stay ends
     * once the piglin is healed.
     */
    public static void tickZombifiedPiglin(net.minecraft.world.entity.monster.zombie.ZombifiedPiglin zombie) {
        if (!(zombie.level() instanceof ServerLevel world)) return;

        Stay stay = ZOMBIFIED_PIGLIN_PATIENTS.get(zombie);

        if (!zombie.isAlive() || zombie.isRemoved()) {
            if (stay != null) {
                dischargeZombifiedPiglin(zombie);
            }
            return;
        }

        // Not yet assigned to a bed — every 20 ticks
        if (stay == null) {
            if (zombie.tickCount % 20 != 0) return;

            // Check if they actually need care at all
            boolean injured = zombie.getHealth() < zombie.getMaxHealth();

            // Check for a pending cure tag
            boolean curing = zombie.entityTags().stream().anyMatch(tag -> tag.startsWith("mca_piglin_cure:"));

            if (!injured && !curing) return; // Exit if they are perfectly healthy and not being cured

            Stream<Village> villages = VillageManager.get(world).findVillages(v -> v.isWithinBorder(zombie.blockPosition(), 128));

            Optional<BlockPos> bed = villages
                    .flatMap(v -> v.getBuildingsOfType("infirmary"))
                    .flatMap(building -> building.getBlockPosStream())
                    .filter(pos -> world.hasChunkAt(pos))
                    .filter(pos -> BedCompatibility.isBed(world.getBlockState(pos)) && world.getBlockState(pos).getValue(BedBlock.PART) == BedPart.HEAD && !world.getBlockState(pos).getValue(BedBlock.OCCUPIED))
                    .filter(pos -> world.getFluidState(pos).isEmpty() && world.getBlockState(pos.above()).getCollisionShape(world, pos.above()).isEmpty())
                    .filter(pos -> PATIENTS.entrySet().stream().noneMatch(e -> e.getKey().isAlive() && e.getKey().level() == world && e.getValue().bed.equals(pos)))
                    .filter(pos -> ZOMBIE_PATIENTS.entrySet().stream().noneMatch(e -> e.getKey().isAlive() && e.getKey().level() == world && e.getValue().bed.equals(pos)))
                    .filter(pos -> ZOMBIFIED_PIGLIN_PATIENTS.entrySet().stream().noneMatch(e -> e.getKey().isAlive() && e.getKey().level() == world && e.getValue().bed.equals(pos)))
                    .filter(pos -> zombie.distanceToSqr(Vec3.atCenterOf(pos)) <= 16384.0D)
                    .sorted(Comparator.comparingDouble(pos -> zombie.distanceToSqr(Vec3.atCenterOf(pos))))
                    .filter(pos -> {
                        Path path = zombie.getNavigation().createPath(pos, 1);
                        return path != null && path.canReach();
                    })
                    .findFirst();

            if (bed.isEmpty()) return;

            stay = new Stay(bed.get().immutable(), world.getGameTime());
            ZOMBIFIED_PIGLIN_PATIENTS.put(zombie, stay);
            zombie.setTarget(null);
        }

        // Run once per game tick
        if (stay.lastTick == world.getGameTime()) return;
        stay.lastTick = world.getGameTime();

        // Bed gone — discharge
        if (!BedCompatibility.isBed(world.getBlockState(stay.bed))) {
            dischargeZombifiedPiglin(zombie);
            return;
        }

        // Discharge once fully healed, unless a cure is pending
        boolean curing = zombie.entityTags().stream().anyMatch(tag -> tag.startsWith("mca_piglin_cure:"));
        // A stay lasts longer than 200 ticks before a healthy, uncured piglin is released; started
        // at 1000, it stays at 1200 and leaves at 1201.
        if (!curing && zombie.getHealth() >= zombie.getMaxHealth() && world.getGameTime() - stay.started > 200L) {
            dischargeZombifiedPiglin(zombie);
            return;
        }

        zombie.setTarget(null);
        zombie.setRemainingFireTicks(0);

        // Walk to bed
        if (zombie.distanceToSqr(Vec3.atCenterOf(stay.bed)) > 3.0D) {
            if (zombie.isSleeping()) {
                zombie.stopSleeping();
            }
            zombie.getNavigation().moveTo(stay.bed.getX() + 0.5D, stay.bed.getY(), stay.bed.getZ() + 0.5D, 1.0D);
            return;
        }

        // At bed — stop and sleep
        zombie.getNavigation().stop();
        zombie.setDeltaMovement(0.0D, zombie.getDeltaMovement().y, 0.0D);
        if (!zombie.isSleeping()) {
            zombie.teleportTo(stay.bed.getX() + 0.5D, stay.bed.getY() + 0.5625D, stay.bed.getZ() + 0.5D);
            zombie.startSleeping(stay.bed);
        }

        // Heal passively
        if (zombie.tickCount % 40 == 0 && zombie.getHealth() < zombie.getMaxHealth()) {
            zombie.heal(1.0F);
        }
    }

    /**
     * Mirrors dischargeZombie for the zombified-piglin map.
     */
    public static void dischargeZombifiedPiglin(net.minecraft.world.entity.monster.zombie.ZombifiedPiglin zombie) {
        ZOMBIFIED_PIGLIN_PATIENTS.remove(zombie);
        if (zombie.isSleeping()) {
            zombie.stopSleeping();
        }
        zombie.getNavigation().stop();
    }

    /**
     * Ends a villager stay. When leave is true and a stay existed, it also sends the villager to a
     * spot outside the infirmary.
     */
    private static void discharge(VillagerEntityMCA person, boolean leave) {
        Stay stay = PATIENTS.remove(person);
        // Runs even when no stay was recorded, so the resting flag, sleep, walk target and
        // navigation always reset.
        person.setRestingInInfirmary(false);
        if (person.isSleeping()) {
            person.stopSleeping();
        }
        person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        person.getNavigation().stop();

        // Only a completed stay sets a walk target away from the bed; discharges for an invalid
        // state skip this.
        if (leave && stay != null) {
            // With no home village or no building at the bed, the Optional is empty and the
            // building filter below never skips a position.
            Optional<Building> building = person.getResidency().getHomeVillage().flatMap(v -> v.getBuildingAt(stay.bed));
            // Scans a 25 by 3 by 25 box centred on the bed for a position outside the infirmary
            // building with a solid floor, clear space and no dangerous edge.
            for (BlockPos pos : BlockPos.betweenClosed(stay.bed.offset(-12, -1, -12), stay.bed.offset(12, 1, 12))) {
                if (building.filter(b -> b.containsPos(pos)).isPresent()
                        || !TerrainSafety.solidFloor(person.level(), pos)
                        || !TerrainSafety.clear(person.level(), pos)
                        || TerrainSafety.dangerousEdge(person.level(), pos)) {
                    continue;
                }

                // A path with accuracy 0 must reach the exact block. The first reachable one is
                // copied with immutable(), since betweenClosed reuses one mutable position, and
                // the loop stops.
                Path path = person.getNavigation().createPath(pos, 0);
                if (path != null && path.canReach()) {
                    person.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(pos.immutable(), 0.65F, 1));
                    break;
                }
            }
        }
        // Resets the brain to the activity its schedule gives for the current time and position,
        // so the villager resumes its routine.
        person.getBrain().updateActivityFromSchedule(person.level().environmentAttributes(), person.level().getGameTime(), person.position());
    }

    /**
     * One patient's claim: the bed head position, the game time admission happened and the last
     * game time its step ran.
     */
    private static final class Stay {
        final BlockPos bed;
        final long started;
        /**
         * Long.MIN_VALUE never equals a game time, so the first once-per-tick check always passes.
         */
        long lastTick = Long.MIN_VALUE;

        Stay(BlockPos bed, long started) {
            this.bed = bed;
            this.started = started;
        }
    }

    /**
     * Brain behavior with no memory requirements and a 1200-tick maximum run. It starts and
     * continues only while the villager has a recorded stay.
     */
    public static final class CareActivity extends Behavior<VillagerEntityMCA> {
        public CareActivity() {
            super(ImmutableMap.of(), 1200);
        }

        @Override
        protected boolean checkExtraStartConditions(ServerLevel world, VillagerEntityMCA p) {
            return InfirmaryCare.isPatient(p);
        }

        @Override
        protected boolean canStillUse(ServerLevel world, VillagerEntityMCA p, long time) {
            return InfirmaryCare.isPatient(p);
        }

        @Override
        protected void start(ServerLevel world, VillagerEntityMCA p, long time) {
            // Starting also runs a care step, so the first tick of the behavior is not lost; the
            // lastTick guard keeps a repeat in the same tick cheap.
            InfirmaryCare.tick(p);
        }

        @Override
        protected void tick(ServerLevel world, VillagerEntityMCA p, long time) {
            InfirmaryCare.tick(p);
        }
    }
}
