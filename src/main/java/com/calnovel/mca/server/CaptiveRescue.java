/*
 * Sends free adult villagers to rescue kidnapped villagers nearby. tick is called for each
 * villager: once every 20 ticks, an available villager with no mission claims a victim, preferring
 * family and then the nearest one, and skipping victims another villager has already claimed.
 * While the mission runs, each call overrides the villager's walk and look targets. finish clears
 * those targets and hands the villager back to its schedule. Missions are kept in a weak,
 * identity-keyed map, which isHelping exposes to other systems.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Chore;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.google.common.collect.MapMaker;

import java.util.Comparator;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.schedule.Activity;

public final class CaptiveRescue {
    /**
     * expires is an absolute game time.
     */
    private record Mission(VillagerEntityMCA victim,long expires) {}
    private static final Map<VillagerEntityMCA,Mission> MISSIONS=new MapMaker().weakKeys().makeMap();
    private CaptiveRescue() {}

    public static boolean isHelping(VillagerEntityMCA person) {return MISSIONS.containsKey(person);}

    /**
     * Checked again on every mission tick, so a villager that gets hurt below half health or
     * starts a job, a conversation, a fight, cleric aid or warfare drops its mission. This keeps
     * the rescue from running at the same time as ClericAid or VillageWarfare.
     */
    private static boolean available(VillagerEntityMCA person) {
        return person.isAlive() && !person.isNoAi() && !person.isKidnapped()
                && !ProfessionsMCA.isRaider(person.getProfession()) && person.getAgeState()==AgeState.ADULT
                && person.getHealth()>person.getMaxHealth()*.5F && person.getVillagerBrain().getMoveState()==MoveState.MOVE
                && person.getVillagerBrain().getCurrentJob()==Chore.NONE && person.getInteractions().getInteractingPlayer().isEmpty()
                && !person.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET) && !ClericAid.isHelping(person) && !VillageWarfare.isFighting(person);
    }

    public static void tick(VillagerEntityMCA person) {
        if(!(person.level() instanceof ServerLevel world))return;
        Mission mission=MISSIONS.get(person);
        if(mission==null && person.tickCount%20==0 && available(person)){
            // The search covers a box 128 blocks out on each side. Family victims may be anywhere
            // in that box, but any other victim must be within 32 blocks (1024 = 32²). Invisible
            // victims and victims already claimed are skipped.
            VillagerEntityMCA victim=world.getEntitiesOfClass(VillagerEntityMCA.class,person.getBoundingBox().inflate(128),other ->
                    other.isAlive() && other.isKidnapped() && !other.isInvisible() && (RaiderSocial.isFamily(person,other) || person.distanceToSqr(other)<=1024)
                            && MISSIONS.values().stream().noneMatch(active -> active.victim==other)).stream()
                    .min(Comparator.comparingInt((VillagerEntityMCA other) -> RaiderSocial.isFamily(person,other)?0:1).thenComparingDouble(person::distanceToSqr)).orElse(null);
            // The mission lasts 1800 game ticks.
            if(victim!=null) MISSIONS.put(person,mission=new Mission(victim,world.getGameTime()+1800));
        }
        if(mission==null) return;
        VillagerEntityMCA victim=mission.victim;
        // Any failed condition ends the mission through finish, so the overridden memories never
        // stay behind.
        if(!available(person) || !victim.isAlive() || !victim.isKidnapped() || victim.level()!=world || world.getGameTime()>=mission.expires){ finish(person); return; }
        if(person.isSleeping()) person.stopSleeping();
        person.getBrain().setActiveActivityIfPossible(Activity.IDLE);
        person.getBrain().setMemory(MemoryModuleType.LOOK_TARGET,new EntityTracker(victim,true));
        // The rescue happens within 2.5 blocks (6.25 = 2.5²) and only with line of sight.
        // Otherwise the walk target is renewed at speed 0.7, stopping 2 blocks away.
        if(person.distanceToSqr(victim)<=6.25 && person.hasLineOfSight(victim)){
            victim.rescueFromKidnapping();
            finish(person);
        } else person.getBrain().setMemory(MemoryModuleType.WALK_TARGET,new WalkTarget(new EntityTracker(victim,false),.7F,2));
    }

    private static void finish(VillagerEntityMCA person) {
        MISSIONS.remove(person);
        person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        person.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
        person.getNavigation().stop();
        person.getBrain().updateActivityFromSchedule(person.level().environmentAttributes(),person.level().getGameTime(),person.position());
    }
}
