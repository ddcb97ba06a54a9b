/*
 * Checks the letters villagers send a player about family, and what the player's answers do. Also
 * checks local adoption, which happens without any letter. Before each test the daily request
 * chance is set to 1.0. After each test both chances are put back to the values read when the test
 * object was built. The tests expect Kin.answer to return 1 when a pending request is answered,
 * yes or no. They expect 0, together with an expired message, when the request is not found.
 */
package com.calnovel.mca.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.Config;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.CriterionMCA;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.calnovel.mca.server.world.data.PlayerSaveData;
import com.calnovel.mca.server.world.data.Village;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FamilyRequestsTest {
    private final Config config = Config.getInstance();
    /**
     * Saved from the shared config at construction. JUnit builds a new instance for each test, so
     * each test restores the values it found.
     */
    private final double letters = config.familyRequestChancePerDay, local = config.orphanLocalAdoptionChancePerDay;

    @BeforeEach
    void sure() {
        // The tests expect a chance of 1.0 to bring a letter after a single tick.
        config.familyRequestChancePerDay = 1.0;
    }

    @AfterEach
    void restore() {
        config.familyRequestChancePerDay = letters;
        config.orphanLocalAdoptionChancePerDay = local;
    }

    @Test
    void anOrphanAsksANearbyPlayerToAdoptItAndYesMakesThePlayerAParent() {
        BlockPos at = Kin.plot();
        ServerPlayer player = Kin.player("Adopter", at);
        VillagerEntityMCA orphan = Kin.child(at.offset(3, 0, 0));
        TestServer.tick(1);
        assertTrue(Kin.told(player, "mca.letter.adopt_request"));
        assertEquals(1, Kin.answer(player, "mca.letter.adopt_request", true));
        assertTrue(orphan.getRelationships().getFamilyEntry().isParent(player.getUUID()));
        // Adoption sets the player's hearts with the child to the configured starting value.
        assertEquals(config.childInitialHearts, orphan.getVillagerBrain().getMemoriesForPlayer(player).getHearts());
        assertTrue(Kin.told(player, "mca.adoption.player"));
        assertEquals(1, CriterionMCA.FAMILY.children(player));
        // Answering the same letter again finds nothing, so the result is 0 and the player hears
        // that it expired.
        assertEquals(0, Kin.answer(player, "mca.letter.adopt_request", true));
        assertTrue(Kin.told(player, "mca.family_request.expired"));

        // The answered letter no longer holds the player's adoption invitation.
        VillagerEntityMCA second = Kin.child(at.offset(-3, 0, 0));
        TestServer.tick(1);
        assertEquals(1, Kin.answer(player, "mca.letter.adopt_request", true));
        assertTrue(second.getRelationships().getFamilyEntry().isParent(player.getUUID()));
    }

    @Test
    void aSpouseWhoStoppedLikingThePlayerAsksForADivorce() {
        BlockPos at = Kin.plot();
        ServerPlayer player = Kin.player("Divorcee", at);
        VillagerEntityMCA spouse = Kin.person(at.offset(2, 0, 0));
        // The marriage is recorded on both sides, in the villager's relationships and in the
        // player's save data. The divorce must clear both.
        spouse.getRelationships().marry(player);
        PlayerSaveData.get(player).marry(spouse);
        // Hearts set 5 below the divorce-request threshold make the spouse ask.
        spouse.getVillagerBrain().getMemoriesForPlayer(player).setHearts(config.villagerDivorceRequestHearts - 5);
        TestServer.tick(1);
        assertEquals(1, Kin.answer(player, "mca.letter.divorce_request", true));
        assertFalse(spouse.getRelationships().isMarried());
        assertFalse(PlayerSaveData.get(player).isMarried());
    }

    @Test
    void withNoLetterOpenAVillageCoupleTakesTheOrphanIn() {
        // Letters are turned off and local adoption is made certain, so a village couple is the
        // only way left for the orphan to gain parents.
        config.familyRequestChancePerDay = 0;
        config.orphanLocalAdoptionChancePerDay = 1;
        BlockPos at = Kin.plot();
        Village village = Kin.village(at);
        VillagerEntityMCA wife = Kin.person(at.offset(2, 0, 2)), husband = Kin.person(at.offset(3, 0, 2));
        Kin.wed(wife, husband);
        VillagerEntityMCA orphan = Kin.child(at.offset(-2, 0, 2));
        // The couple and the orphan all get the same home village.
        for (VillagerEntityMCA resident : List.of(wife, husband, orphan)) resident.getResidency().setHomeVillage(village);
        TestServer.tick(3);
        FamilyTreeNode node = orphan.getRelationships().getFamilyEntry();
        assertTrue(node.isParent(wife.getUUID()) && node.isParent(husband.getUUID()));
    }

    @Test
    void answersToUnknownOrDeclinedRequestsChangeNothing() {
        BlockPos at = Kin.plot();
        ServerPlayer player = Kin.player("Decliner", at);
        // An answer to a random request id returns 0 and is reported to the player as expired.
        assertEquals(0, player.connection.handleChatCommand("/mca familyRequest adopt yes " + UUID.randomUUID()));
        assertTrue(Kin.told(player, "mca.family_request.expired"));
        VillagerEntityMCA orphan = Kin.child(at.offset(3, 0, 0));
        TestServer.tick(1);
        // A no is still handled, with result 1, but leaves the player outside the orphan's family.
        assertEquals(1, Kin.answer(player, "mca.letter.adopt_request", false));
        assertFalse(orphan.getRelationships().getFamilyEntry().isParent(player.getUUID()));
        assertTrue(Kin.told(player, "mca.family_request.declined"));
    }
}
