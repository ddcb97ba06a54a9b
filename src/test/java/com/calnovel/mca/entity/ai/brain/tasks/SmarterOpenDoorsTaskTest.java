/*
 * Sends a villager walking through a doorway and checks the doorway is opened within 60 ticks and
 * shut again behind it within 120. One test uses the hut door from BrainKit.hut, the other a lone
 * oak fence gate. The close checks need the villager more than a block past the opening.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;

import org.junit.jupiter.api.Test;

class SmarterOpenDoorsTaskTest {
    @Test
    void aWalkingVillagerOpensTheDoorOnItsPathAndClosesItBehindItself() {
        BlockPos center = BrainKit.area();
        BlockPos door = BrainKit.hut(center);
        VillagerEntityMCA person = BrainKit.person(center.offset(6, 0, 0));
        person.moveTowards(center.offset(-1, 0, 0));
        assertTrue(BrainKit.tickUntil(() -> BrainKit.level().getBlockState(door).getValue(DoorBlock.OPEN), 60), "opened");
        // A door is two blocks tall, so the upper half must show open as well.
        assertTrue(BrainKit.level().getBlockState(door.above()).getValue(DoorBlock.OPEN), "both halves");
        // Requiring the villager beyond the door while it is shut stops a door that simply stayed
        // closed from passing.
        assertTrue(BrainKit.tickUntil(() -> person.getX() < door.getX() - 1 && !BrainKit.level().getBlockState(door).getValue(DoorBlock.OPEN), 120), "closed behind");
        // No doors left in DOORS_TO_CLOSE shows the list was emptied once the door was shut.
        assertFalse(person.getBrain().getMemory(MemoryModuleType.DOORS_TO_CLOSE).filter(doors -> !doors.isEmpty()).isPresent());
    }

    @Test
    void aFenceGateOnThePathIsOpenedAndClosedBehindToo() {
        BlockPos center = BrainKit.area();
        // The gate stands two blocks east of center, between the start at plus six and the target
        // at minus three, so the walk must cross it.
        BlockPos gate = center.offset(2, 0, 0);
        BrainKit.level().setBlockAndUpdate(gate, Blocks.OAK_FENCE_GATE.defaultBlockState());
        VillagerEntityMCA person = BrainKit.person(center.offset(6, 0, 0));
        person.moveTowards(center.offset(-3, 0, 0));
        assertTrue(BrainKit.tickUntil(() -> BrainKit.level().getBlockState(gate).getValue(FenceGateBlock.OPEN), 60), "opened");
        assertTrue(BrainKit.tickUntil(() -> person.getX() < gate.getX() - 1 && !BrainKit.level().getBlockState(gate).getValue(FenceGateBlock.OPEN), 120), "closed behind");
        person.discard();
    }
}
