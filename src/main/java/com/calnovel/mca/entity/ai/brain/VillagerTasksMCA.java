package com.calnovel.mca.entity.ai.brain;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.ActivitiesMCA;
import com.calnovel.mca.entity.ai.CivilianThreats;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.entity.ai.SensorTypeMCA;
import com.calnovel.mca.entity.ai.brain.tasks.CloseRememberedDoorsTask;
import com.calnovel.mca.entity.ai.brain.tasks.FamilyDefenseTask;
import com.calnovel.mca.entity.ai.brain.tasks.FarmMilkTask;
import com.calnovel.mca.entity.ai.brain.tasks.FarmerWorkTask;
import com.calnovel.mca.entity.ai.brain.tasks.FollowPlayerTask;
import com.calnovel.mca.entity.ai.brain.tasks.GrieveTask;
import com.calnovel.mca.entity.ai.brain.tasks.GuardAttackTask;
import com.calnovel.mca.entity.ai.brain.tasks.GunAttackTask;
import com.calnovel.mca.entity.ai.brain.tasks.HotTubTask;
import com.calnovel.mca.entity.ai.brain.tasks.PanicShelterTask;
import com.calnovel.mca.entity.ai.brain.tasks.ProtectPiglinTask;
import com.calnovel.mca.entity.ai.brain.tasks.RepairGolemTask;
import com.calnovel.mca.entity.ai.brain.tasks.SmarterOpenDoorsTask;
import com.calnovel.mca.entity.ai.brain.tasks.StayWithFamilyTask;
import com.calnovel.mca.entity.ai.brain.tasks.TridentAttackTask;
import com.calnovel.mca.entity.ai.brain.tasks.chore.MiningTask;
import com.calnovel.mca.server.FamilyDefense;
import com.calnovel.mca.server.InfirmaryCare;
import com.calnovel.mca.server.NeutralMobRules;
import com.calnovel.mca.server.PortalHomecoming;
import com.calnovel.mca.server.VillageMusic;
import com.calnovel.mca.server.VillagerHangouts;
import com.calnovel.mca.server.world.data.Village;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.NearestVisibleLivingEntities;
import net.minecraft.world.entity.ai.sensing.Sensor;
import net.minecraft.world.entity.ai.sensing.SensorType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;

/** The villager brain: its memories, sensors and activities, and the shared rules of its tasks. */
public final class VillagerTasksMCA {
    /**
     * The brain keeps only memories registered here or required by a sensor, and a setMemory on
     * any other type is dropped. NEAREST_GUARD_ENEMY, NEAREST_HOSTILE and the visible-entity list
     * come in through the sensors' requires().
     */
    private static final List<MemoryModuleType<?>> MEMORY_TYPES = List.of(MemoryModuleType.HOME, MemoryModuleType.JOB_SITE,
            MemoryModuleType.MEETING_POINT, MemoryModuleType.WALK_TARGET, MemoryModuleType.LOOK_TARGET, MemoryModuleType.PATH,
            MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE, MemoryModuleType.DOORS_TO_CLOSE, MemoryModuleType.ATTACK_TARGET,
            MemoryModuleType.ATTACK_COOLING_DOWN, MemoryModuleType.INTERACTION_TARGET, MemoryModuleType.BREED_TARGET,
            MemoryModuleTypeMCA.PLAYER_FOLLOWING, MemoryModuleTypeMCA.STAYING, MemoryModuleTypeMCA.WEARS_ARMOR,
            MemoryModuleTypeMCA.FAMILY_DEFENSE_TARGET, MemoryModuleTypeMCA.HIT_BY_PLAYER, MemoryModuleTypeMCA.RECOVERING_FROM_CAPTIVITY,
            MemoryModuleTypeMCA.MOURNING_PERSON, MemoryModuleTypeMCA.MOURNING_SITE, MemoryModuleTypeMCA.MOURNING_POSITION,
            MemoryModuleTypeMCA.LAST_GRIEVE);
    /**
     * The living around it first, as the others read what it sees; an exploding creeper comes
     * before any other threat as the nearest hostile.
     */
    private static final List<SensorType<? extends Sensor<? super VillagerEntityMCA>>> SENSOR_TYPES = List.of(SensorType.NEAREST_LIVING_ENTITIES,
            SensorType.HURT_BY, SensorTypeMCA.GUARD_ENEMIES, SensorTypeMCA.EXPLODING_CREEPER, SensorTypeMCA.CIVILIAN_THREATS,
            SensorTypeMCA.RAIDER_TARGET);

    /** A villager hurt within this many ticks by an attacker still close counts as in danger. */
    private static final int RECENT_HURT_TICKS = 200;
    /** An attacker still within this many blocks keeps the danger up. */
    private static final double HURT_RANGE = 16.0;
    /** A following villager defends the player within this many blocks of the player. */
    private static final double FOLLOW_DEFENSE_RANGE = 16.0;
    /** A staying villager with no village defends this far around itself. */
    private static final double STAY_DEFENSE_RANGE = 8.0;

    private VillagerTasksMCA() {
    }

    /**
     * The villager's brain. Core runs always: doors, player chores and the orders that override
     * the day (infirmary stay, return from other dimensions, hangouts, village music, following a
     * player). The schedule picks idle, work, meet or rest; danger brings panic, a target fight.
     * Each activity where a villager is out (idle, work, meet) has its own shelter task for rain.
     */
    public static Brain<VillagerEntityMCA> makeBrain() {
        Brain<VillagerEntityMCA> brain = new Brain<>(MEMORY_TYPES, SENSOR_TYPES);
        // Core tasks run whatever activity is active, so door handling, chores and player orders
        // go on during fights, panic and grief.
        brain.addActivity(Activity.CORE, 0, List.of(new SmarterOpenDoorsTask(), new CloseRememberedDoorsTask(), new MiningTask(),
                new RepairGolemTask(), new InfirmaryCare.CareActivity(), new PortalHomecoming.ReturnActivity(),
                new VillagerHangouts.Activity(), new VillageMusic.Activity(), new FollowPlayerTask()));
        // Earlier entries in a list are started first, so each outdoor activity reaches the
        // shelter task before its own work.
        brain.addActivity(Activity.IDLE, 10, List.of(new PanicShelterTask(), new StayWithFamilyTask(0.5f), new HotTubTask(), new ProtectPiglinTask()));
        brain.addActivity(Activity.WORK, 10, List.of(new PanicShelterTask(), new FarmerWorkTask(), new FarmMilkTask(), new MiningTask(true)));
        brain.addActivity(Activity.MEET, 10, List.of(new PanicShelterTask(), new StayWithFamilyTask(0.5f)));
        // REST has no tasks of its own, so at rest only the core tasks run.
        brain.addActivity(Activity.REST, 10, List.of());
        brain.addActivity(Activity.PANIC, 10, List.of(new PanicShelterTask()));
        brain.addActivity(Activity.FIGHT, 10, List.of(new GuardAttackTask(), new TridentAttackTask(), new GunAttackTask(), new FamilyDefenseTask()));
        brain.addActivity(ActivitiesMCA.GRIEVE, 10, List.of(new GrieveTask()));
        brain.setCoreActivities(Set.of(Activity.CORE));
        // IDLE is the fallback, and the brain starts in it before the first schedule update.
        brain.setDefaultActivity(Activity.IDLE);
        brain.useDefaultActivity();
        return brain;
    }

    /**
     * Before each brain tick: fight while there is a target (a guard's enemy, a family defense),
     * else panic in danger (not guards nor raiders), else keep grieving, else follow the schedule.
     */
    public static void updateActivity(ServerLevel world, VillagerEntityMCA villager) {
        Brain<?> brain = villager.getBrain();
        // FIGHT is checked before PANIC, so a villager with a target fights rather than flees. A
        // guard's enemy counts only where its movement order lets it pursue, so a staying guard is
        // not pulled into FIGHT by an enemy outside its area.
        if (brain.hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                || (villager.isGuard() ? brain.getMemory(MemoryModuleTypeMCA.NEAREST_GUARD_ENEMY).filter(enemy -> canPursueFromVillage(villager, enemy)).isPresent()
                        : FamilyDefense.target(villager).isPresent())) {
            brain.setActiveActivityIfPossible(Activity.FIGHT);
        } else if (!villager.isGuard() && !villager.isHostile() && isInDanger(villager)) {
            brain.setActiveActivityIfPossible(Activity.PANIC);
        } else if (!brain.isActive(ActivitiesMCA.GRIEVE)) {
            brain.updateActivityFromSchedule(world.getDayTime(), world.getGameTime());
        }
    }

    /**
     * In danger when a living entity it sees threatens it as a civilian, or when a living attacker
     * that hurt it in the last 200 ticks is still within 16 blocks.
     */
    public static boolean isInDanger(VillagerEntityMCA villager) {
        // Worked numbers: 200 ticks is 10 seconds at 20 ticks per second, and 16 blocks is
        // compared squared as 256.
        LivingEntity attacker = villager.getLastHurtByMob();
        if (attacker != null && attacker.isAlive() && attacker.level() == villager.level()
                && villager.tickCount - villager.getLastHurtByMobTimestamp() <= RECENT_HURT_TICKS
                && villager.distanceToSqr(attacker) < HURT_RANGE * HURT_RANGE) {
            return true;
        }
        // Without the visible-entity memory the list is empty, and only the hurt check above can
        // find danger.
        return villager.getBrain().getMemoryInternal(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES)
                .orElse(NearestVisibleLivingEntities.empty())
                .contains(target -> CivilianThreats.threatens(villager, target) || NeutralMobRules.threatensVillager(target));
    }

    /** A player ordered the villager to stay or to follow. */
    public static boolean hasMovementOrder(VillagerEntityMCA villager) {
        // Any one of the three counts: a move state other than MOVE, or either order memory.
        return villager.getVillagerBrain().getMoveState() != MoveState.MOVE
                || villager.getBrain().hasMemoryValue(MemoryModuleTypeMCA.STAYING)
                || villager.getBrain().hasMemoryValue(MemoryModuleTypeMCA.PLAYER_FOLLOWING);
    }

    /**
     * Whether a villager under a movement order may still go after the target: a following
     * villager defends within 16 blocks of its player; a staying one defends its home village
     * while it stands in it, or 8 blocks around itself without one. Without an order it may always.
     */
    public static boolean canPursueFromVillage(VillagerEntityMCA villager, LivingEntity target) {
        // A dead target, or one in another dimension, is never pursued, with or without an order.
        if (target == null || !target.isAlive() || target.level() != villager.level()) {
            return false;
        }
        if (!hasMovementOrder(villager)) {
            return true;
        }
        // Following is checked before staying, so a villager with both orders defends around the
        // player. The distance is measured from the player, not from the villager, and the level
        // check keeps both in one dimension.
        Optional<Player> leader = villager.getBrain().getMemoryInternal(MemoryModuleTypeMCA.PLAYER_FOLLOWING);
        if (leader.isPresent()) {
            return leader.get().level() == target.level() && leader.get().distanceToSqr(target) <= FOLLOW_DEFENSE_RANGE * FOLLOW_DEFENSE_RANGE;
        }
        Optional<Village> home = villager.getResidency().getHomeVillage();
        // A staying villager outside its home village falls through to the circle around itself.
        if (home.isPresent() && home.get().isWithinBorder(villager)) {
            return home.get().isWithinBorder(target);
        }
        // 8 blocks compare as 64 squared.
        return villager.distanceToSqr(target) <= STAY_DEFENSE_RANGE * STAY_DEFENSE_RANGE;
    }
}
