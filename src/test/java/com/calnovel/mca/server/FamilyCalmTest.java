/*
 * Checks that a screaming villager with a hurt-by memory is calmed by its spouse. The nearby
 * player is told of it, the mood becomes 5 and the hurt-by memory is cleared. A second scream
 * right after does not change the mood again. The sister's parents are set to the spouse, which
 * gives her a family tie, yet only the spouse message is sent.
 */
package com.calnovel.mca.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import org.junit.jupiter.api.Test;

class FamilyCalmTest {
    @Test
    void aScreamIsCalmedOnceBySpouseWhoClearsTheFearButASecondScreamSoonAfterIsNot() {
        BlockPos at = Kin.plot();
        ServerPlayer player = Kin.player("Listener", at);
        VillagerEntityMCA screamer = Kin.person(at.offset(2, 0, 0)), spouse = Kin.person(at.offset(6, 0, 0));
        VillagerEntityMCA sister = Kin.person(at.offset(0, 0, 3));
        Kin.wed(screamer, spouse);
        // Both parent slots hold the spouse's id, which ties the sister to the family through the
        // spouse.
        sister.getRelationships().getFamilyEntry().setParents(spouse.getUUID(), spouse.getUUID());
        screamer.getBrain().setMemory(MemoryModuleType.HURT_BY, Kin.L.damageSources().generic());
        screamer.markScreaming();
        TestServer.tick(16);
        assertTrue(Kin.told(player, "villager.calm.spouse"));
        assertFalse(Kin.told(player, "villager.calm.relative"));
        assertEquals(5, screamer.getVillagerBrain().getMoodValue());
        assertFalse(screamer.getBrain().hasMemoryValue(MemoryModuleType.HURT_BY));
        // After another scream and 16 more ticks the mood still reads 5.
        screamer.markScreaming();
        TestServer.tick(16);
        assertEquals(5, screamer.getVillagerBrain().getMoodValue());
    }
}
