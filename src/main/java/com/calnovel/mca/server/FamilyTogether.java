/*
 * Sends idle villagers walking towards family members nearby. Each villager checks once every 100
 * ticks, and only if it is free, has no walk target and is not part of a raid. It then targets the
 * nearest relative within 24 blocks that is farther than 6 blocks away.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Chore;
import com.calnovel.mca.entity.ai.MoveState;

import java.util.Comparator;

import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;

public final class FamilyTogether {
    private FamilyTogether() {
    }

    /**
     * Idle means asleep or riding counts as busy, and so do a non-MOVE state, an active chore, a
     * player interaction, or an attack target or hostile in memory.
     */
    private static boolean available(VillagerEntityMCA person) {
        return person.isAlive() && !person.isNoAi() && !person.isSleeping() && !person.isPassenger()
                && !person.isKidnapped() && person.getVillagerBrain().getMoveState() == MoveState.MOVE
                && person.getVillagerBrain().getCurrentJob() == Chore.NONE
                && person.getInteractions().getInteractingPlayer().isEmpty()
                && !person.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                && !person.getBrain().hasMemoryValue(MemoryModuleType.NEAREST_HOSTILE);
    }

    /**
     * The phase comes from the entity id; for example, id 257 checks whenever tickCount % 100 ==
     * 57.
     */
    public static void tick(VillagerEntityMCA person) {
        // Spread the checks over time, one every 100 ticks per villager
        if (person.tickCount % 100 != Math.floorMod(person.getId(), 100) || !available(person)
                || person.getBrain().hasMemoryValue(MemoryModuleType.WALK_TARGET)
                || PillagerRaids.getRaid(person).isPresent()) {
            return;
        }
        // The UUID comparison lets only one of two relatives walk towards the other
        person.level().getEntitiesOfClass(VillagerEntityMCA.class, person.getBoundingBox().inflate(24), other -> {
                    // A squared distance over 36 skips relatives already within 6 blocks; the walk
                    // target uses speed 0.6 and stops within 3 blocks.
                    return other != person && available(other) && RaiderSocial.isFamily(person, other)
                            && person.getUUID().compareTo(other.getUUID()) > 0
                            && person.distanceToSqr(other) > 36;
                }).stream().min(Comparator.comparingDouble(person::distanceToSqr))
                .ifPresent(relative -> person.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(relative, 0.6f, 3)));
    }
}
