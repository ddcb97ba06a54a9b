/*
 * Checks the approval flow for automatic wars. Setup saves three config values, then forces wars
 * on, raids off and a war chance of 1.0 per day. It builds two populated villages 150 blocks
 * apart, two players, and a miner of the second village with 400 hearts toward both players. After
 * three skipped days both players must have an approval letter. Teardown rewinds the skipped time
 * and restores the config. The tests cover a war that starts only after both players say yes, a
 * war cancelled by a single no, and a proposal that expires after one more unanswered day.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.WarSetup.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.Config;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.world.data.Village;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** An automatic war waits for the online monarchs of the villages, asked by letter. */
class VillageDiplomacyTest {
    /**
     * Ticks in one day.
     */
    private static final long DAY = 24000L;
    private final Config config = Config.getInstance();
    private boolean wars, raids;
    private double chance;
    /**
     * Total time moved forward by this test. Teardown passes its negative to skip, so every skip
     * must be added here.
     */
    private long skipped;
    private Village a;
    private ServerPlayer first, second;

    @BeforeEach
    void propose() {
        wars = config.enableAutomaticVillageWars;
        raids = config.enableAutomaticVillageRaids;
        chance = config.automaticVillageWarChancePerDay;
        config.enableAutomaticVillageWars = true;
        config.enableAutomaticVillageRaids = false;
        config.automaticVillageWarChancePerDay = 1.0;
        a = village(at(3100, -60));
        Village b = village(at(3250, -60));
        populate(a);
        populate(b);
        first = player("war_monarch_1", at(3180, -60));
        second = player("war_monarch_2", at(3180, -50));
        VillagerEntityMCA courtier = person(at(3250, -54), ProfessionsMCA.MINER, b);
        // Without AI the miner stays where it was placed.
        courtier.setNoAi(true);
        courtier.getVillagerBrain().getMemoriesForPlayer(first).setHearts(400);
        courtier.getVillagerBrain().getMemoriesForPlayer(second).setHearts(400);
        TestServer.tick(20);
        skip(3 * DAY);
        skipped = 3 * DAY;
        TestServer.tick(20);
        // Both letters must arrive before any test runs, so each test starts with an open
        // proposal.
        assertTrue(told(first, "mca.war.approval_letter") && told(second, "mca.war.approval_letter"));
    }

    @AfterEach
    void clear() {
        skip(-skipped);
        config.enableAutomaticVillageWars = wars;
        config.enableAutomaticVillageRaids = raids;
        config.automaticVillageWarChancePerDay = chance;
        WarSetup.clear();
    }

    @Test
    void theWarBeginsOnceEveryMonarchAgreed() {
        assertEquals(1, click(first, "/mca warDecision yes"));
        assertTrue(told(first, "mca.war.approval_waiting"));
        // After only one yes the village is not busy yet, since the war waits for the second
        // answer.
        assertFalse(VillageWarfare.get(a.getWorld()).isBusy(a.getId()));
        assertEquals(1, click(second, "/mca warDecision yes"));
        assertTrue(VillageWarfare.get(a.getWorld()).isBusy(a.getId()));
        assertTrue(told(first, "mca.letter.war_warning"));
    }

    @Test
    void oneMonarchsRefusalCancelsTheWar() {
        assertEquals(1, click(second, "/mca warDecision no"));
        assertTrue(told(first, "mca.war.declined"));
        // Once the proposal is refused, a late yes is rejected: the click returns 0 and the player
        // is told the approval is invalid.
        assertEquals(0, click(first, "/mca warDecision yes"));
        assertTrue(told(first, "mca.war.approval_invalid"));
        assertFalse(VillageWarfare.get(a.getWorld()).isBusy(a.getId()));
    }

    @Test
    void anUnansweredProposalExpiresAfterADay() {
        skip(DAY);
        // Added so teardown rewinds this extra day as well.
        skipped += DAY;
        TestServer.tick(20);
        assertEquals(0, click(first, "/mca warDecision yes"));
        assertTrue(told(first, "mca.war.approval_invalid"));
    }
}
