/*
 * Rallies nearby defenders against a player when a villager calls for help. call first checks that
 * the caller can speak and dislikes the offender, and that the offender is a valid, reachable
 * target. It then scans mobs around the caller, skipping any that cannot or should not fight the
 * offender. Guards are set on the offender, resident piglins are alerted through OverworldPiglins,
 * and idle golems are aimed at the offender.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.compat.HostileGolemCompat;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.relationship.AgeState;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.schedule.Activity;

public final class VillageHelp {
   private VillageHelp() {
   }

   public static void call(VillagerEntityMCA caller, ServerPlayer offender) {
      if (caller.level() instanceof ServerLevel world) {
         // The offender must be in the same level within 32 blocks (1024 is 32 squared), have
         // negative hearts with the caller, and not already be a prisoner.
         if (offender.level() == world
            && caller.isAlive()
            && !caller.isKidnapped()
            && !caller.isToYoungToSpeak()
            && !caller.isHostile()
            && offender.isAlive()
            && !offender.isCreative()
            && !offender.isSpectator()
            && !(caller.distanceToSqr(offender) > 1024.0)
            && caller.getVillagerBrain().getMemoriesForPlayer(offender).getHearts() < 0
            && !GolemPolice.prisoner(offender)) {
            // The search box reaches 48 blocks past the caller's bounds in every direction.
            for (Mob defender : world.getEntitiesOfClass(Mob.class, caller.getBoundingBox().inflate(48.0))) {
               // A defender whose combat relation says the offender is not an enemy is skipped; no
               // relation at all still lets it join.
               if (defender.isAlive() && !defender.isNoAi() && !defender.isSleeping() && defender.canAttack(offender) && !VillageWarfare.knockedOut(defender) && !VillageWarfare.combatRelation(defender, offender).filter(enemy -> !enemy).isPresent()) {
                  if (defender instanceof VillagerEntityMCA guard) {
                     // Guards already holding an attack target are left on their current fight.
                     if (guard.isGuard()
                        && !guard.isHostile()
                        && !guard.isKidnapped()
                        && guard.getAgeState() != AgeState.BABY
                        && !RaiderSocial.isFamily(guard, offender)
                        && !guard.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) {
                        // The target memory lapses after 600 ticks, 30 seconds at 20 ticks per
                        // second.
                        guard.getBrain().setMemoryWithExpiry(MemoryModuleType.ATTACK_TARGET, offender, 600L);
                        guard.getBrain().setActiveActivityIfPossible(Activity.FIGHT);
                        guard.setTarget(offender);
                        guard.getLookControl().setLookAt(offender, 30.0F, 30.0F);
                     }
                  } else if (defender instanceof Piglin piglin && OverworldPiglins.resident(piglin)) {
                     OverworldPiglins.alert(piglin, offender);
                  } else if (defender instanceof IronGolem golem
                     && !GolemAllies.raider(golem)
                     && !HostileGolemCompat.hostile(golem)
                     && golem.getTarget() == null) {
                     // Only golems that are not raiders, not hostile and have no target are sent,
                     // walking toward the offender at speed 1.0.
                     golem.setTarget(offender);
                     golem.getNavigation().moveTo(offender, 1.0);
                  }
               }
            }
         }
      }
   }
}
