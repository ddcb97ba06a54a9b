/*
 * Tests the infirmary built around a bell at 6200. Hurt residents, zombie villagers and hurt
 * zombified piglins take its bed at BELL offset 4,0,2 and sleep there as patients. They leave once
 * healed or when the bed goes, and infirmary beds never count as homes. Each test clears the area
 * afterwards.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.registry.EntitiesMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.*;

class InfirmaryCareTest {
    /**
     * BED is where the tests expect infirmary(BELL) to have placed its bed.
     */
    private static final BlockPos BELL = at(6200, 0), BED = BELL.offset(4, 0, 2);

    @AfterEach
    void clean() {
        clear(BELL);
    }

    @Test
    void aHurtResidentHealsInTheInfirmary() {
        var patient = resident(infirmary(BELL), BELL.offset(8, 0, 6));
        patient.setHealth(5);
        // At health 5 the resident counts as a patient and must be asleep in BED within 200 ticks.
        waitFor(200, () -> BED.equals(patient.getSleepingPos().orElse(null)) && InfirmaryCare.isPatient(patient));
        // 81 further ticks must restore some health.
        tick(81);
        assertTrue(patient.getHealth() > 5);
        // At 18 health the patient must be discharged and awake within 5 ticks.
        patient.setHealth(18);
        waitFor(5, () -> !InfirmaryCare.isPatient(patient) && !patient.isSleeping());
    }

    @Test
    void aZombieVillagerRestsUntilTheBedGoes() {
        infirmary(BELL);
        var zombie = spawn(EntitiesMCA.ZOMBIE_PERSON, BELL.offset(8, 0, 2));
        waitFor(200, zombie::isSleeping);
        assertTrue(InfirmaryCare.isInfirmaryBed(L, BED));
        set(BED, Blocks.AIR);
        waitFor(5, () -> !InfirmaryCare.isZombiePatient(zombie) && !zombie.isSleeping());
    }

    @Test
    void aHurtZombifiedPiglinTakesABed() {
        infirmary(BELL);
        var piglin = spawn(EntityType.ZOMBIFIED_PIGLIN, BELL.offset(8, 0, 2));
        piglin.setHealth(10);
        waitFor(200, () -> InfirmaryCare.isZombifiedPiglinPatient(piglin) && piglin.isSleeping());
    }

    @Test
    void infirmaryBedsAreNoHomes() {
        var person = resident(infirmary(BELL), BELL.offset(-6, 0, 0));
        // With only the infirmary bed nearby, seekHome finds no home; a plain bed 20 blocks west
        // is then taken.
        person.getResidency().seekHome();
        assertTrue(person.getResidency().getHome().isEmpty());
        bed(BELL.offset(-20, 0, 0));
        person.getResidency().seekHome();
        assertEquals(BELL.offset(-20, 0, 0), person.getResidency().getHome().orElseThrow().pos());
    }
}
