/*
 * Tests villager marriage proposals sent by letter. Each test writes
 * villagerMarriageProposalChance on the shared Config instance, and restore writes back the value
 * this test instance read when it was created. suitor places a Kin person at exactly the hearts
 * requirement for the player and with mood 5. After one server tick the proposal roll has run, and
 * Kin.answer replies yes or no to the player's proposal letter.
 */
package com.calnovel.mca.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.Config;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.server.world.data.PlayerSaveData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VillagerProposalsTest {
    /**
     * JUnit builds a new instance for each test, so chance holds the setting as it stood before
     * that test changed it.
     */
    private final Config config = Config.getInstance();
    private final float chance = config.villagerMarriageProposalChance;

    @AfterEach
    void restore() {
        config.villagerMarriageProposalChance = chance;
    }

    /**
     * Hearts equal to config.marriageHeartsRequirement put the suitor exactly at the threshold.
     */
    private VillagerEntityMCA suitor(ServerPlayer player, BlockPos at) {
        VillagerEntityMCA suitor = Kin.person(at);
        suitor.getVillagerBrain().getMemoriesForPlayer(player).setHearts(config.marriageHeartsRequirement);
        suitor.getVillagerBrain().setMoodValue(5);
        return suitor;
    }

    @Test
    void aHappyVillagerWhoLovesThePlayerProposesByLetterAndYesMarriesThem() {
        // A chance of 1 makes the single tick produce the letter.
        config.villagerMarriageProposalChance = 1;
        BlockPos at = Kin.plot();
        ServerPlayer player = Kin.player("Beloved", at);
        VillagerEntityMCA suitor = suitor(player, at.offset(3, 0, 0));
        TestServer.tick(1);
        assertEquals(1, Kin.answer(player, "mca.letter.proposal", true));
        assertTrue(suitor.getRelationships().isMarriedTo(player.getUUID()));
        assertTrue(PlayerSaveData.get(player).getPartnerUUID().filter(suitor.getUUID()::equals).isPresent());
        // Accepting raises the suitor's mood from 5 to 15.
        assertEquals(15, suitor.getVillagerBrain().getMoodValue());
        assertTrue(Kin.told(player, "mca.proposal.accepted"));
    }

    @Test
    void aFailedRollWaitsADayAndNoDeclines() {
        // With chance 0 the first roll fails. Raising it to 1 for the next tick must still send no
        // letter, because this suitor waits a day.
        config.villagerMarriageProposalChance = 0;
        BlockPos at = Kin.plot();
        ServerPlayer player = Kin.player("Shy", at);
        suitor(player, at.offset(3, 0, 0));
        TestServer.tick(1);
        config.villagerMarriageProposalChance = 1;
        TestServer.tick(1);
        assertFalse(Kin.told(player, "mca.letter.proposal"));

        // A second suitor rolls fresh; answering no leaves it unmarried and tells the player the
        // proposal was declined.
        VillagerEntityMCA other = suitor(player, at.offset(-3, 0, 0));
        TestServer.tick(1);
        assertEquals(1, Kin.answer(player, "mca.letter.proposal", false));
        assertFalse(other.getRelationships().isMarried());
        assertTrue(Kin.told(player, "mca.proposal.declined"));

        // The declined letter no longer holds the player's marriage invitation.
        VillagerEntityMCA admirer = suitor(player, at.offset(0, 0, 3));
        TestServer.tick(1);
        // Yes to this third letter marries the admirer.
        assertEquals(1, Kin.answer(player, "mca.letter.proposal", true));
        assertTrue(admirer.getRelationships().isMarriedTo(player.getUUID()));
    }
}
