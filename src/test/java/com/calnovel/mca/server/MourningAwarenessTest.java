/*
 * Tests how villagers learn of a death. A child awake near its mother when she dies gets
 * MOURNING_PERSON and the GRIEVE activity at once. A sleeping child only records the death as
 * unseen and starts mourning after it wakes. The awake mourner later plants a tulip around the
 * grave, then drops MOURNING_PERSON and keeps LAST_GRIEVE. A second test shows blindness ending
 * grief and putting the death into the unseen set.
 */
package com.calnovel.mca.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.block.TombstoneBlock;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.ActivitiesMCA;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.registry.BlocksMCA;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class MourningAwarenessTest {
    @Test
    void aWitnessMournsAtOnceAndPlantsATulipWhileASleeperMournsOnSeeingTheGrave() {
        BlockPos at = Kin.plot(), grave = at.offset(5, 0, 0);
        Kin.L.setBlockAndUpdate(grave, BlocksMCA.TOMBSTONE.defaultBlockState());
        VillagerEntityMCA mother = Kin.person(at), son = Kin.child(at.offset(2, 0, 2), mother);
        VillagerEntityMCA daughter = Kin.child(at.offset(-3, 0, 2), mother);
        // Sleeping at her own position keeps the daughter from witnessing the death.
        daughter.startSleeping(daughter.blockPosition());
        Kin.kill(mother);
        // The tombstone placed beforehand must store the mother once she dies.
        assertTrue(((TombstoneBlock.Data) Kin.L.getBlockEntity(grave)).storesEntity(mother.getUUID()));
        assertEquals(Optional.of(mother.getUUID()), son.getBrain().getMemory(MemoryModuleTypeMCA.MOURNING_PERSON));
        assertTrue(son.getBrain().isActive(ActivitiesMCA.GRIEVE));
        assertTrue(daughter.getUnseenDeaths().contains(mother.getUUID().toString()));
        assertFalse(daughter.getBrain().hasMemoryValue(MemoryModuleTypeMCA.MOURNING_PERSON));

        daughter.stopSleeping();
        // Within 20 ticks of waking she must be mourning, and the death must leave her unseen
        // list.
        TestServer.tick(20);
        assertEquals(Optional.of(mother.getUUID()), daughter.getBrain().getMemory(MemoryModuleTypeMCA.MOURNING_PERSON));
        assertFalse(daughter.getUnseenDeaths().contains(mother.getUUID().toString()));

        // The son's mourning lasts until MOURNING_PERSON clears; the loop allows up to 900 ticks.
        for (int i = 0; i < 900 && son.getBrain().hasMemoryValue(MemoryModuleTypeMCA.MOURNING_PERSON); i++) TestServer.tick(1);
        // A tulip of any of the four colours in the 3x3x3 box around the grave counts.
        assertTrue(BlockPos.betweenClosedStream(grave.offset(-1, -1, -1), grave.offset(1, 1, 1))
                .anyMatch(pos -> List.of(Blocks.WHITE_TULIP, Blocks.RED_TULIP, Blocks.ORANGE_TULIP, Blocks.PINK_TULIP).contains(Kin.L.getBlockState(pos).getBlock())));
        assertFalse(son.getBrain().hasMemoryValue(MemoryModuleTypeMCA.MOURNING_PERSON));
        assertTrue(son.getBrain().hasMemoryValue(MemoryModuleTypeMCA.LAST_GRIEVE));
    }

    @Test
    void aBlindVillagerStopsMourningAndTheDeathCountsAsUnseen() {
        BlockPos at = Kin.plot();
        VillagerEntityMCA person = Kin.person(at);
        UUID victim = UUID.randomUUID();
        // The mourning memory and the grieving state are set directly, with no body or grave
        // involved.
        person.getBrain().setMemory(MemoryModuleTypeMCA.MOURNING_PERSON, victim);
        person.getVillagerBrain().setGrieving();
        person.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0));
        // One tick under blindness must clear the memory and the activity and record the victim as
        // unseen.
        TestServer.tick(1);
        assertFalse(person.getBrain().hasMemoryValue(MemoryModuleTypeMCA.MOURNING_PERSON));
        assertFalse(person.getBrain().isActive(ActivitiesMCA.GRIEVE));
        assertTrue(person.getUnseenDeaths().contains(victim.toString()));
    }
}
