/*
 * Checks that a villager's brain takes a creeper as its nearest hostile, and panics, only once the
 * creeper is lit. An unlit creeper four blocks off is ignored for 25 ticks, then igniting it must
 * set the memory within 25 ticks.
 */
package com.calnovel.mca.entity.ai.brain.sensor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Creeper;

import org.junit.jupiter.api.Test;

class ExplodingCreeperSensorTest {
    @Test
    void onlyALitCreeperWhoseBlastReachesIsTheNearestHostile() {
        BlockPos center = BrainKit.area();
        VillagerEntityMCA person = BrainKit.person(center);
        Creeper creeper = BrainKit.mob(EntityType.CREEPER, center.offset(4, 0, 0), true);
        TestServer.tick(25);
        assertFalse(person.getBrain().hasMemoryValue(MemoryModuleType.NEAREST_HOSTILE));
        assertFalse(person.getVillagerBrain().isPanicking());
        // Ignition is the only change between the two sets of checks, so a memory set afterwards
        // comes from the lit state, not from distance alone.
        creeper.ignite();
        assertTrue(BrainKit.tickUntil(() -> person.getBrain().getMemory(MemoryModuleType.NEAREST_HOSTILE).isPresent(), 25));
        assertSame(creeper, person.getBrain().getMemory(MemoryModuleType.NEAREST_HOSTILE).get());
        assertTrue(person.getVillagerBrain().isPanicking());
        creeper.discard();
    }
}
