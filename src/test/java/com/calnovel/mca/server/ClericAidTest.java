package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ZombieVillagerEntityMCA;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.registry.EntitiesMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClericAidTest {
    @AfterEach
    void clean() {
        clear(at(6050, -150));
    }

    @Test
    void theNearestClericHealsAVillagerWhoCallsAndIsThenFree() {
        TestServer.flat(at(6020, 0), 24);
        VillagerEntityMCA patient = person(at(6020, 0), job(VillagerProfession.FARMER));
        VillagerEntityMCA near = person(at(6026, 0), job(VillagerProfession.CLERIC));
        VillagerEntityMCA far = person(at(6040, 0), job(VillagerProfession.CLERIC));
        patient.setHealth(5);
        assertTrue(until(40, () -> ClericAid.isHelping(near)));
        assertFalse(ClericAid.isHelping(far));
        assertTrue(until(900, () -> patient.getHealth() >= 17), "healed: " + patient.getHealth());
        assertTrue(until(40, () -> !ClericAid.isHelping(near)));
    }

    @Test
    void aClericCuresInfectionByHandAndAHealthyVillagerDoesNotCall() {
        TestServer.flat(at(6020, 60), 8);
        VillagerEntityMCA patient = person(at(6020, 60), job(VillagerProfession.FARMER));
        VillagerEntityMCA cleric = person(at(6021, 60), job(VillagerProfession.CLERIC));
        TestServer.tick(40);
        assertFalse(ClericAid.isHelping(cleric));
        patient.setInfected(true);
        assertTrue(until(200, () -> !patient.isInfected()));
    }

    @Test
    void aFreedCaptiveIsTreatedAndACapturedClericDropsItsPatient() {
        TestServer.flat(at(6020, 120), 8);
        VillagerEntityMCA freed = person(at(6020, 120), job(VillagerProfession.FARMER));
        VillagerEntityMCA cleric = person(at(6026, 120), job(VillagerProfession.CLERIC));
        freed.setHealth(10);
        assertTrue(freed.beginKidnapping(spawn(EntityType.PILLAGER, at(6018, 120))));
        freed.rescueFromKidnapping();
        assertTrue(freed.getBrain().hasMemoryValue(MemoryModuleTypeMCA.RECOVERING_FROM_CAPTIVITY));
        assertTrue(until(40, () -> ClericAid.isHelping(cleric)));
        cleric.beginKidnapping(spawn(EntityType.PILLAGER, at(6030, 120)));
        assertFalse(ClericAid.isHelping(cleric));
    }
}
