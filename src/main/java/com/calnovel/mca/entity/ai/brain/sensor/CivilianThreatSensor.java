package com.calnovel.mca.entity.ai.brain.sensor;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.CivilianThreats;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.NearestVisibleLivingEntities;
import net.minecraft.world.entity.ai.sensing.Sensor;

/**
 * Runs after ExplodingCreeperSensor: when no exploding creeper took NEAREST_HOSTILE, the nearest
 * visible entity that threatens the villager as a civilian goes there, so panic knows what to flee.
 */
public class CivilianThreatSensor extends Sensor<VillagerEntityMCA> {
    @Override
    public Set<MemoryModuleType<?>> requires() {
        return Set.of(MemoryModuleType.NEAREST_HOSTILE, MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES);
    }

    @Override
    protected void doTick(ServerLevel world, VillagerEntityMCA villager) {
        // Never overwrites a value already set, which keeps the exploding creeper first. This
        // holds only while EXPLODING_CREEPER comes before this sensor in SENSOR_TYPES.
        if (villager.getBrain().hasMemoryValue(MemoryModuleType.NEAREST_HOSTILE)) {
            return;
        }
        // With no threatening entity, findClosest is empty and the memory is set empty.
        villager.getBrain().setMemory(MemoryModuleType.NEAREST_HOSTILE, villager.getBrain()
                .getMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES)
                .orElse(NearestVisibleLivingEntities.empty())
                .findClosest(target -> CivilianThreats.threatens(villager, target)));
    }
}
