/*
 * Makes young villagers in danger call for help and move toward a living parent. tick runs once
 * every 20 ticks, and only for age states other than teen, adult and unassigned. Danger means a
 * recent living attacker, panic, a remembered nearby hostile, or a mob within 16 blocks that
 * targets the child and can be seen. The spoken call is limited per child through NEXT_CALL, a
 * weak-keyed map holding the next game time a call is allowed.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.google.common.collect.MapMaker;

import java.util.Comparator;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.schedule.Activity;

public final class ChildSafety {
    private static final Map<VillagerEntityMCA,Long> NEXT_CALL=new MapMaker().weakKeys().makeMap();
    private ChildSafety() {}

    public static void tick(VillagerEntityMCA child) {
        if(!(child.level() instanceof ServerLevel world) || child.tickCount%20!=0 || !child.isAlive() || child.isNoAi()
                || child.isKidnapped() || child.getAgeState()==AgeState.TEEN || child.getAgeState()==AgeState.ADULT || child.getAgeState()==AgeState.UNASSIGNED) return;
        LivingEntity attacker=child.getLastHurtByMob();
        // The window is 200 of the child's own ticks since it was last hurt.
        boolean attackedRecently=attacker!=null && attacker.isAlive() && child.tickCount-child.getLastHurtByMobTimestamp()<=200;
        boolean danger=attackedRecently || child.getVillagerBrain().isPanicking() || child.getBrain().hasMemoryValue(MemoryModuleType.NEAREST_HOSTILE) || world.getEntitiesOfClass(Mob.class,
                child.getBoundingBox().inflate(16),mob -> mob.isAlive() && mob.getTarget()==child && child.hasLineOfSight(mob)).size()>0;
        if(!danger) return;
        FamilyTreeNode family=child.getRelationships().getFamilyEntry();
        FamilyTree tree=FamilyTree.get(world);
        // Whether a parent is alive is read from family tree rows, not from loaded entities. A
        // missing row counts as dead, and with no living parent the child neither calls nor moves.
        boolean motherAlive=tree.getOrEmpty(family.mother()).map(parent -> !parent.isDeceased()).orElse(false);
        boolean fatherAlive=tree.getOrEmpty(family.father()).map(parent -> !parent.isDeceased()).orElse(false);
        if(!motherAlive && !fatherAlive) return;
        long now=world.getGameTime();
        // A child with no entry gets 0, so its first call happens at once. After that it calls at
        // most once per 200 game ticks: a call at 1000 allows the next one at 1200.
        if(now>=NEXT_CALL.getOrDefault(child,0L)){
            NEXT_CALL.put(child,now+200);
            String call=motherAlive && fatherAlive?"parents":motherAlive?"mother":"father";
            child.sendChatToAllAround(Component.translatable("mca.child.help."+call));
        }
        // Picks the nearest loaded parent in the same level within 128 blocks (16384 = 128²) that
        // is not kidnapped and is not the child's recent attacker.
        child.getRelationships().getParents().filter(LivingEntity.class::isInstance).map(LivingEntity.class::cast)
                .filter(parent -> parent.isAlive() && parent.level()==world && child.distanceToSqr(parent)<=16384)
                .filter(parent -> !(parent instanceof VillagerEntityMCA parentVillager) || !parentVillager.isKidnapped())
                .filter(parent -> !attackedRecently || parent!=attacker)
                .min(Comparator.comparingDouble(child::distanceToSqr)).ifPresent(parent -> {
                    // Babies, and children talking with a player, still call for help but do not
                    // move.
                    if(child.getAgeState()==AgeState.BABY || child.getInteractions().getInteractingPlayer().isPresent()) return;
                    if(child.isSleeping()) child.stopSleeping();
                    child.getBrain().setActiveActivityIfPossible(Activity.IDLE);
                    child.getBrain().setMemory(MemoryModuleType.LOOK_TARGET,new EntityTracker(parent,true));
                    // The child walks at speed 0.8 and stops within 2 blocks of the parent.
                    child.getBrain().setMemory(MemoryModuleType.WALK_TARGET,new WalkTarget(new EntityTracker(parent,false),.8F,2));
                });
    }
}
