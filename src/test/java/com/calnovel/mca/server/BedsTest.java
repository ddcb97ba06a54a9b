package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Traits;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.properties.BedPart;

import org.junit.jupiter.api.Test;

/** BedCompatibility and VillagerSleepSafety. */
class BedsTest {
    @Test
    void aStrawBedIsAHome() {
        BlockPos bell = at(6300, 0), head = bell.offset(6, 0, 0);
        var village = village(bell);
        set(head, Blocks.STRAW_BED.defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD));
        assertTrue(PoiTypes.forState(L.getBlockState(head)).orElseThrow().is(PoiTypes.HOME));
        assertTrue(BedCompatibility.isBed(L.getBlockState(head)));
        assertTrue(PoiTypes.forState(Blocks.STRAW_BED.defaultBlockState()).isEmpty());
        var person = farmer(bell.offset(-3, 0, 0));
        person.getResidency().setHomeVillage(village);
        person.getResidency().seekHome();
        assertEquals(head, person.getResidency().getHome().orElseThrow().pos());
        clear(bell);
    }

    @Test
    void sleepingOffABedWakesAllButExtremeSleepers() {
        long time = L.getDayTime();
        flat(at(6150, -150), 6);
        VillagerEntityMCA light = farmer(at(6150, -150)), heavy = farmer(at(6153, -150));
        heavy.getTraits().addTrait(Traits.EXTREME_SLEEPER);
        try {
            L.setDayTime(15000);
            light.startSleeping(light.blockPosition());
            heavy.startSleeping(heavy.blockPosition());
            tick(1);
            assertFalse(light.isSleeping());
            assertTrue(heavy.isSleeping());
        } finally {
            L.setDayTime(time);
            clear();
        }
    }
}
