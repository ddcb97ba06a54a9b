package com.calnovel.mca.entity.ai.brain.sensor;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.PillagerRaids;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.sensing.Sensor;

/**
 * A raider's attack target, as its raid rules pick it: its attacker, else a player it is angry
 * at, else villagers and golems. Nothing for a peaceful raider; other villagers are left alone.
 */
public class RaiderTargetSensor extends Sensor<VillagerEntityMCA> {
    @Override
    public Set<MemoryModuleType<?>> requires() {
        return Set.of(MemoryModuleType.ATTACK_TARGET);
    }

    @Override
    protected void doTick(ServerLevel world, VillagerEntityMCA raider) {
        // Only raider professions are touched; the attack target of any other villager is left to
        // its tasks.
        if (ProfessionsMCA.isRaider(raider.getProfession())) {
            // Rewritten every sensor tick and erased when the raid rules find nothing, so for a
            // raider a target set elsewhere does not outlive the next sensor tick.
            PillagerRaids.findTarget(raider).ifPresentOrElse(target -> raider.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, target),
                    () -> raider.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET));
        }
    }
}
