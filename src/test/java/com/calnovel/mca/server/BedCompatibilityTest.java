/*
 * Checks that the head half of a straw bed counts as a home point of interest while its default
 * foot state does not. It also checks that a village resident looking for a home settles on that
 * head position.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.properties.BedPart;

import org.junit.jupiter.api.Test;

class BedCompatibilityTest {
    @Test
    void aStrawBedIsAHome() {
        var bell = at(6300, 0);
        var head = bell.offset(6, 0, 0);
        var village = village(bell);
        set(head, Blocks.STRAW_BED.defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD));
        assertTrue(PoiTypes.forState(L.getBlockState(head)).orElseThrow().is(PoiTypes.HOME));
        // The default bed state is the foot half, which must not count as a home of its own.
        assertTrue(PoiTypes.forState(Blocks.STRAW_BED.defaultBlockState()).isEmpty());
        var person = resident(village, bell.offset(-3, 0, 0));
        person.getResidency().seekHome();
        // The home found must be the head block, not the foot next to it.
        assertEquals(head, person.getResidency().getHome().orElseThrow().pos());
        clear(bell);
    }
}
