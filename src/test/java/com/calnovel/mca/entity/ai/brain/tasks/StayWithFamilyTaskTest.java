/*
 * Checks that a child villager twelve blocks from its motionless parent comes within 5.5 blocks in
 * 200 ticks. StayWithFamilyTask must also rank the parent as leader of the pair.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Util;

import org.junit.jupiter.api.Test;

class StayWithFamilyTaskTest {
    @Test
    void anIdleChildFollowsItsParentButTheParentDoesNotFollowTheChild() {
        BlockPos center = BrainKit.area();
        BrainKit.at(1000, () -> {
            VillagerEntityMCA parent = BrainKit.person(center);
            // With no AI the parent cannot walk toward the child, so any closing of the gap is the
            // child's doing.
            parent.setNoAi(true);
            VillagerEntityMCA child = BrainKit.person(center.offset(12, 0, 0));
            child.setAge(-8000);
            // Only the parent's UUID is set as a real parent, with the nil UUID in the other slot.
            child.getRelationships().getFamilyEntry().setParents(parent.getUUID(), Util.NIL_UUID);
            assertTrue(BrainKit.tickUntil(() -> child.distanceTo(parent) < 5.5, 200));
            assertTrue(StayWithFamilyTask.isLeader(parent, child));
        });
    }
}
