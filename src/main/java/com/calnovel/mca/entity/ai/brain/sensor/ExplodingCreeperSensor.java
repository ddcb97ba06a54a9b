/*
 * Finds, among the living entities this sensor already sees, a creeper that
 * CreeperThreat.explodingNear reports for this body, and stores it as the nearest hostile.
 */
package com.calnovel.mca.entity.ai.brain.sensor;

import com.calnovel.mca.entity.ai.CreeperThreat;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.sensing.NearestVisibleLivingEntitySensor;
import net.minecraft.world.entity.monster.Creeper;

public class ExplodingCreeperSensor extends NearestVisibleLivingEntitySensor {

    @Override
    protected boolean isMatchingEntity(ServerLevel level, LivingEntity body, LivingEntity target) {
        // Non-creepers never match, so this sensor only ever writes a creeper into
        // NEAREST_HOSTILE.
        return target instanceof Creeper creeper && CreeperThreat.explodingNear(creeper, body);
    }

    @Override
    protected MemoryModuleType<LivingEntity> getMemoryToSet() {
        return MemoryModuleType.NEAREST_HOSTILE;
    }
}
