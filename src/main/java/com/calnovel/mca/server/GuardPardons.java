/*
 * Gives an outlaw villager a chance to be pardoned by a guard who can see it. tick works every 100
 * ticks on a calm outlaw and looks for the nearest qualifying guard. If one is found, a memory
 * blocks further checks for 24000 ticks, and a 10% roll decides the pardon. On success the outlaw
 * loses its profession, guards forget it as a foe, and the message goes to the civil registry and
 * to every player.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.world.data.Village;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

public final class GuardPardons {
   private GuardPardons() {
   }

   /**
    * The outlaw counts as calm when it has not hurt a mob in the last 1200 ticks, has no attack
    * target and holds no pending "guardPardonCheck" memory.
    */
   public static void tick(VillagerEntityMCA outlaw) {
      if (outlaw.level() instanceof ServerLevel level
         && outlaw.tickCount % 100 == 0
         && outlaw.getProfession() == ProfessionsMCA.OUTLAW
         && outlaw.isAlive()
         && !outlaw.isKidnapped()
         && !outlaw.isNoAi()
         && (outlaw.getLastHurtMobTimestamp() <= 0 || outlaw.tickCount - outlaw.getLastHurtMobTimestamp() >= 1200)
         && !outlaw.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
         && !outlaw.getLongTermMemory().hasMemory("guardPardonCheck")) {
         // A guard qualifies when it is awake, is free to act, sees the outlaw and is within 16
         // blocks (256 squared). Pardons must also be allowed by the guard's home village, or
         // failing that the outlaw's registry village or the nearest village. Among qualifying
         // guards the nearest is chosen.
         Optional<VillagerEntityMCA> pardoner = level.getEntitiesOfClass(VillagerEntityMCA.class, outlaw.getBoundingBox().inflate(16.0), guard -> guard.getProfession() == ProfessionsMCA.GUARD && guard.isAlive() && !guard.isKidnapped() && !guard.isNoAi() && !guard.isSleeping() && guard.hasLineOfSight(outlaw) && guard.distanceToSqr(outlaw) <= 256.0 && guard.getResidency().getHomeVillage().or(() -> outlaw.getResidency().getRegistryVillage()).or(() -> Village.findNearest(outlaw)).map(Village::isOutlawPardonAllowed).orElse(false)
            )
            .stream()
            .min(Comparator.comparingDouble(outlaw::distanceToSqr));
         if (pardoner.isEmpty()) {
            return;
         }

         // The cooldown is stored before the roll, so a failed 1-in-10 roll still waits 24000
         // ticks before the next try.
         outlaw.getLongTermMemory().remember("guardPardonCheck", 24000L);
         if (!(level.getRandom().nextFloat() < 0.1F)) {
            return;
         }

         // With profession NONE the outlaw no longer passes the profession check, so later ticks
         // do nothing.
         outlaw.setProfession(BuiltInRegistries.VILLAGER_PROFESSION.getValueOrThrow(VillagerProfession.NONE));
         outlaw.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
         outlaw.getBrain().eraseMemory(MemoryModuleType.HURT_BY_ENTITY);
         outlaw.setLastHurtByMob(null);

         // Make every guard drop the pardoned outlaw as a target
         for (Entity entity :level.getAllEntities()){
            // Only guards are touched, and each memory is erased only when it points at this
            // outlaw.
            if (!(entity instanceof VillagerEntityMCA guard) || !guard.isGuard()) {
               continue;
            }
               if (guard.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET).filter(outlaw::equals).isPresent()) {
                  guard.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
                  guard.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
                  guard.getNavigation().stop();
               }

               if (guard.getBrain().getMemoryInternal(MemoryModuleType.NEAREST_HOSTILE).filter(outlaw::equals).isPresent()) {
                  guard.getBrain().eraseMemory(MemoryModuleType.NEAREST_HOSTILE);
               }

               if (guard.getLastHurtByMob() == outlaw) {
                  guard.setLastHurtByMob(null);
               }

               if (guard.getBrain().getMemoryInternal(MemoryModuleTypeMCA.NEAREST_GUARD_ENEMY).filter(outlaw::equals).isPresent()) {
                  guard.getBrain().eraseMemory(MemoryModuleTypeMCA.NEAREST_GUARD_ENEMY);
               }

               if (guard.getBrain().getMemoryInternal(MemoryModuleType.HURT_BY_ENTITY).filter(outlaw::equals).isPresent()) {
                  guard.getBrain().eraseMemory(MemoryModuleType.HURT_BY_ENTITY);
               }

         }
         
         // The message names the pardoning guard and the outlaw. It is added to the civil registry
         // only if the outlaw has a registry village with one.
         Component message = Component.translatable("mca.outlaw.pardoned", pardoner.get().getName(), outlaw.getName());
         outlaw.getResidency().getRegistryVillage().flatMap(village -> village.getCivilRegistry()).ifPresent(registry -> registry.addText(message));
         level.getServer().getPlayerList().broadcastSystemMessage(message, false);
      }
   }
}
