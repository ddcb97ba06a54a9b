package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BedCompatibilityTest {
    private static final BlockPos BELL = at(6300, 0);

    @AfterEach
    void clean() {
        clear(BELL);
    }

    @Test
    void aStrawBedHeadIsAHomeAVillagerClaims() {
        var village = village(BELL);
        BlockPos head = BELL.offset(6, 0, 0);
        set(head, Blocks.STRAW_BED.defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD));
        assertTrue(PoiTypes.forState(L.getBlockState(head)).orElseThrow().is(PoiTypes.HOME));
        assertTrue(BedCompatibility.isBed(L.getBlockState(head)));
        assertTrue(PoiTypes.forState(Blocks.STRAW_BED.defaultBlockState()).isEmpty());
        VillagerEntityMCA person = person(BELL.offset(-3, 0, 0), job(VillagerProfession.FARMER));
        person.getResidency().setHomeVillage(village);
        person.getResidency().seekHome();
        assertEquals(head, person.getResidency().getHome().orElseThrow().pos());
    }
}
