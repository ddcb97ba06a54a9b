package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ZombieVillagerEntityMCA;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.server.world.data.Village;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class InfirmaryCareTest {
    private static final BlockPos BELL = at(6200, 0);
    private static final BlockPos BED = BELL.offset(4, 0, 2);

    @AfterEach
    void clean() {
        clear(BELL);
    }

    private VillagerEntityMCA resident(Village village, BlockPos pos) {
        VillagerEntityMCA person = person(pos, job(VillagerProfession.FARMER));
        person.getResidency().setHomeVillage(village);
        return person;
    }

    @Test
    void aHurtResidentSleepsInTheInfirmaryHealsAndLeaves() {
        VillagerEntityMCA patient = resident(infirmary(BELL), BELL.offset(8, 0, 6));
        patient.setHealth(5);
        assertTrue(until(200, () -> patient.isSleeping() && InfirmaryCare.isPatient(patient)));
        assertEquals(BED, patient.getSleepingPos().orElseThrow());
        float before = patient.getHealth();
        until(81, () -> false);
        assertTrue(patient.getHealth() > before);
        patient.setHealth(18);
        assertTrue(until(5, () -> !InfirmaryCare.isPatient(patient) && !patient.isSleeping()));
    }

    @Test
    void anEmergencyGoesStraightToBedAndAHealthyResidentStaysOut() {
        Village village = infirmary(BELL);
        VillagerEntityMCA healthy = resident(village, BELL.offset(-8, 0, -8));
        VillagerEntityMCA dying = resident(village, BELL.offset(-10, 0, -10));
        dying.setHealth(1);
        assertTrue(until(2, dying::isSleeping));
        assertEquals(BED, dying.getSleepingPos().orElseThrow());
        assertFalse(InfirmaryCare.isPatient(healthy));
    }

    @Test
    void residentsNeverClaimAnInfirmaryBedAsHome() {
        Village village = infirmary(BELL);
        VillagerEntityMCA person = resident(village, BELL.offset(-6, 0, 0));
        person.getResidency().seekHome();
        assertTrue(person.getResidency().getHome().isEmpty());
        bed(BELL.offset(-20, 0, 0));
        person.getResidency().seekHome();
        assertEquals(BELL.offset(-20, 0, 0), person.getResidency().getHome().orElseThrow().pos());
    }
}
