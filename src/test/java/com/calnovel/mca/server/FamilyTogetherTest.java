/*
 * Checks that at day time 3000 two related villagers ten blocks apart come together. The one whose
 * UUID compares greater walks to the other. The day time is saved first and put back in a finally
 * block, so later tests in the shared world see the clock they had.
 */
package com.calnovel.mca.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import org.junit.jupiter.api.Test;

class FamilyTogetherTest {
    @Test
    void atWorkTimeOneOfTwoIdleRelativesWalksOverToTheOther() {
        // At work time the brain's family keeping (an idle-time task) leaves them alone.
        long time = Kin.L.getDayTime();
        Kin.L.setDayTime(3000);
        try {
            walks();
        } finally {
            Kin.L.setDayTime(time);
        }
    }

    private void walks() {
        BlockPos at = Kin.plot();
        VillagerEntityMCA first = Kin.person(at.offset(-5, 0, 0)), second = Kin.person(at.offset(5, 0, 0));
        second.getRelationships().getFamilyEntry().setParents(first.getUUID(), first.getUUID());
        // The walker is picked by UUID.compareTo: whichever id compares greater walks.
        VillagerEntityMCA walker = first.getUUID().compareTo(second.getUUID()) > 0 ? first : second;
        VillagerEntityMCA other = walker == first ? second : first;
        boolean walked = false;
        // Checks each tick, for up to 101 ticks, for a walk target at speed 0.6 aimed at the other
        // villager's current block.
        for (int i = 0; i < 101 && !walked; i++) {
            TestServer.tick(1);
            walked = walker.getBrain().getMemory(MemoryModuleType.WALK_TARGET)
                    .filter(t -> t.getSpeedModifier() == 0.6f && t.getTarget().currentBlockPosition().equals(other.blockPosition())).isPresent();
        }
        assertTrue(walked);
    }
}
