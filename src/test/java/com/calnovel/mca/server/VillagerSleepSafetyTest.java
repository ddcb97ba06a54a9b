package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Traits;

import net.minecraft.world.entity.npc.villager.VillagerProfession;

import org.junit.jupiter.api.Test;

class VillagerSleepSafetyTest {
    @Test
    void aVillagerAsleepOffABedWakesUnlessItIsAnExtremeSleeperAtNight() {
        long time = L.getDayTime();
        TestServer.flat(at(6150, -150), 6);
        VillagerEntityMCA light = person(at(6150, -150), job(VillagerProfession.FARMER));
        VillagerEntityMCA heavy = person(at(6153, -150), job(VillagerProfession.FARMER));
        heavy.getTraits().addTrait(Traits.EXTREME_SLEEPER);
        try {
            L.setDayTime(15000);
            light.startSleeping(light.blockPosition());
            heavy.startSleeping(heavy.blockPosition());
            TestServer.tick(1);
            assertFalse(light.isSleeping());
            assertTrue(heavy.isSleeping());
        } finally {
            L.setDayTime(time);
            clear();
        }
    }
}
