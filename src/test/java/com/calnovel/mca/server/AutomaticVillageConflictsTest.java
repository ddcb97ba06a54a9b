/*
 * Checks the daily roll that can start a war or raid for a populated village near a player, with
 * the config chance forced to 1.0 so the roll always fires. Each test saves the shared Config
 * flags and chances before it runs and restores them afterwards. The clock is skipped ahead three
 * days to make a roll due, and skipped back when the test ends. The war case shows that a nearby
 * favoured player holds off the war until that support is gone. The raid case shows a warning
 * letter, a raid aimed at the player, and pillager-profession persons tied to that raid.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.WarSetup.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.Config;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.mixin.RaidCountdownAccessor;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.world.data.Village;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Villages of six or more near a player roll once a day for a war or a raid. */
class AutomaticVillageConflictsTest {
    /**
     * Three in-game days of 24000 ticks each, so skipping by this much makes at least one daily
     * roll due.
     */
    private static final long WAIT = 3 * 24000L;
    private final Config config = Config.getInstance();
    private boolean wars, raids;
    private double warChance, raidChance;

    /**
     * Config is a single shared instance, so its flags and chances are copied here and written
     * back after each test.
     */
    @BeforeEach
    void save() {
        wars = config.enableAutomaticVillageWars;
        raids = config.enableAutomaticVillageRaids;
        warChance = config.automaticVillageWarChancePerDay;
        raidChance = config.automaticVillageRaidChancePerDay;
    }

    @AfterEach
    void restore() {
        // Winds the clock back by the same amount, so later tests start from the game time they
        // expect.
        skip(-WAIT);
        config.enableAutomaticVillageWars = wars;
        config.enableAutomaticVillageRaids = raids;
        config.automaticVillageWarChancePerDay = warChance;
        config.automaticVillageRaidChancePerDay = raidChance;
        WarSetup.clear();
    }

    @Test
    void withNoMonarchOnlineAVillageGoesToWarAtOnceUnlessAMayorOfItIsAround() {
        config.enableAutomaticVillageWars = true;
        config.enableAutomaticVillageRaids = false;
        // A chance of 1.0 makes the roll pick war whenever it is made, which keeps the outcome
        // fixed.
        config.automaticVillageWarChancePerDay = 1.0;
        Village a = village(at(3100, 40)), b = village(at(3250, 40));
        populate(a);
        populate(b);
        ServerPlayer mayor = player("war_mayor", at(3180, 40));
        VillagerEntityMCA supporterA = person(at(3100, 46), ProfessionsMCA.MINER, a), supporterB = person(at(3250, 46), ProfessionsMCA.MINER, b);
        supporterA.setNoAi(true);
        supporterB.setNoAi(true);
        // 200 hearts gives each supporter a high opinion of the player, and the test treats such a
        // player as a mayor of that village.
        supporterA.getVillagerBrain().getMemoriesForPlayer(mayor).setHearts(200);
        supporterB.getVillagerBrain().getMemoriesForPlayer(mayor).setHearts(200);
        TestServer.tick(20);
        skip(WAIT);
        TestServer.tick(20);
        // While a villager from village a still favours the player close by, the due war is held
        // back.
        assertFalse(VillageWarfare.get(L).isBusy(a.getId()));
        // Dropping a's supporter to zero hearts removes the mayor, and within 20 ticks the war
        // starts and the player gets the warning letter.
        supporterA.getVillagerBrain().getMemoriesForPlayer(mayor).setHearts(0);
        TestServer.tick(20);
        assertTrue(VillageWarfare.get(L).isBusy(a.getId()));
        assertTrue(told(mayor, "mca.letter.war_warning"));
    }

    @Test
    void aRaidIsWarnedByLetterAndItsRaidersComeAsRaiderPeople() {
        config.enableAutomaticVillageWars = false;
        config.enableAutomaticVillageRaids = true;
        config.automaticVillageRaidChancePerDay = 1.0;
        Village a = village(at(3400, 40));
        populate(a);
        TestServer.flat(a.getCenter(), 50);
        ServerPlayer player = player("war_raided", a.getCenter().offset(10, 0, 10));
        TestServer.tick(20);
        skip(WAIT);
        TestServer.tick(20);
        assertTrue(told(player, "mca.letter.raid_warning"));
        // The distance argument is squared, so 128 * 128 searches within 128 blocks of the center.
        Raid raid = L.getRaids().getNearbyRaid(a.getCenter(), 128 * 128);
        assertNotNull(raid);
        // An omen level of at least 1, plus the player listed in the raid's event bar (read
        // through a mixin accessor), shows the raid was set against this player.
        assertTrue(raid.getRaidOmenLevel() >= 1 && ((RaidCountdownAccessor) raid).mca$getRaidEvent().getPlayers().contains(player));
        // Waits up to 640 ticks for the raid-start message to reach the player.
        until(() -> told(player, "mca.conflict.raid_started"), 640);
        TestServer.tick(2);
        // At least two persons with the pillager profession, each tied to this same raid, must be
        // within 48 blocks of the center.
        assertTrue(L.getEntitiesOfClass(VillagerEntityMCA.class, new AABB(a.getCenter()).inflate(48),
                raider -> raider.getProfession() == ProfessionsMCA.PILLAGER && PillagerRaids.getRaid(raider).orElse(null) == raid).size() >= 2);
        // Stops the raid and removes raider persons in a wider 60-block box, so none of them carry
        // over into later tests.
        raid.stop();
        L.getEntitiesOfClass(VillagerEntityMCA.class, new AABB(a.getCenter()).inflate(60), raider -> ProfessionsMCA.isRaider(raider.getProfession())).forEach(VillagerEntityMCA::discard);
    }
}
