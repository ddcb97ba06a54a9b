/*
 * Checks how clerics give aid. A hurt villager is taken on by the nearest cleric and healed. A
 * zombie villager resting in an infirmary is cured into conversion. A freed captive is treated,
 * and a cleric stops helping once kidnapped. ClericAid.isHelping is read to see whether a cleric
 * is busy with a case.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static net.minecraft.world.entity.npc.villager.VillagerProfession.CLERIC;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.registry.EntitiesMCA;

import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.*;

class ClericAidTest {
    /**
     * The infirmary test builds around this spot, so its entities are cleared after every test.
     */
    @AfterEach
    void clean() {
        clear(at(6050, -150));
    }

    @Test
    void theNearestClericHealsAVillagerWhoCalls() {
        flat(at(6020, 0), 24);
        var patient = farmer(at(6020, 0));
        var near = person(at(6026, 0), CLERIC);
        var far = person(at(6040, 0), CLERIC);
        patient.setHealth(5);
        // Within 40 ticks the cleric six blocks away takes the case, while the one twenty blocks
        // off must stay free.
        waitFor(40, () -> ClericAid.isHelping(near));
        assertFalse(ClericAid.isHelping(far));
        // Allows up to 900 ticks for health to climb from 5 to at least 17 and for the cleric to
        // finish.
        waitFor(900, () -> patient.getHealth() >= 17 && !ClericAid.isHelping(near));
    }

    @Test
    void aClericCuresARestingZombieVillager() {
        var bell = at(6050, -150);
        infirmary(bell);
        var zombie = spawn(EntitiesMCA.ZOMBIE_PERSON, bell.offset(6, 0, 2));
        var cleric = person(bell.offset(8, 0, 4), CLERIC);
        waitFor(60, () -> InfirmaryCare.isZombiePatient(zombie));
        // Within 300 ticks the cleric's cure starts the zombie's conversion, after which the
        // cleric is no longer busy.
        waitFor(300, zombie::isConverting);
        assertFalse(ClericAid.isHelping(cleric));
    }

    @Test
    void aFreedCaptiveIsTreatedAndACaptiveClericStops() {
        flat(at(6020, 120), 8);
        var freed = farmer(at(6020, 120));
        var cleric = person(at(6026, 120), CLERIC);
        freed.setHealth(10);
        assertTrue(freed.beginKidnapping(spawn(EntityType.PILLAGER, at(6018, 120))));
        // Rescue leaves a recovering-from-captivity memory, which is what draws the cleric.
        freed.rescueFromKidnapping();
        assertTrue(freed.getBrain().hasMemoryValue(MemoryModuleTypeMCA.RECOVERING_FROM_CAPTIVITY));
        waitFor(40, () -> ClericAid.isHelping(cleric));
        cleric.beginKidnapping(spawn(EntityType.PILLAGER, at(6030, 120)));
        // Kidnapping the cleric ends its help at once, without any ticks passing.
        assertFalse(ClericAid.isHelping(cleric));
    }
}
