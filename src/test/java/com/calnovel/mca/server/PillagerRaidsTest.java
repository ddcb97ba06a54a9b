/*
 * Tests pillager raids in villages of the mod: a pillager joining a raid is queued by SpawnQueue
 * and, on the next tick, replaced by a person with the pillager profession whom the raid counts.
 * Each test creates the raid through raider or directly, stores it in the raid field, and the
 * after-each hook stops it and clears the world through WarSetup. The tests cover raid counts and
 * health, silence of queued pillagers, heroes and the captain's ominous bottle, saving membership,
 * walking back to the raid, leaving it when far away, and raids in a village of the mod without
 * vanilla village blocks.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.WarSetup.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PillagerRaidsTest {
    private static final BlockPos CENTER = at(3100, 160);
    /**
     * Holds the raid of the current test so clear can stop it; it stays null in tests that make no
     * raid.
     */
    private Raid raid;

    @AfterEach
    void clear() {
        if (raid != null) raid.stop();
        WarSetup.clear();
    }

    /** A raid at the centre, and a pillager (its wave's captain) that joins it and becomes a raider person. */
    private VillagerEntityMCA raider(BlockPos at) {
        TestServer.flat(CENTER, 20);
        // The host player stands 15 blocks north of the centre, inside the 20-block flat area.
        raid = L.getRaids().createOrExtendRaid(player("raid_host", CENTER.offset(0, 0, -15)), CENTER);
        Pillager pillager = EntityType.PILLAGER.create(L, EntitySpawnReason.EVENT);
        // Making the pillager the leader of wave 1 makes it the captain, whose death later drops
        // an ominous bottle.
        raid.setLeader(1, pillager);
        raid.joinRaid(L, 1, pillager, at, false);
        // Joining does not add the pillager to the world; it is only queued, to be converted on
        // the next tick.
        assertTrue(SpawnQueue.getInstance().isQueuedRaider(pillager));
        TestServer.tick(1);
        assertTrue(pillager.isRemoved());
        // The converted person is looked for within two blocks of the join position, and getFirst
        // fails if none was made.
        VillagerEntityMCA person = L.getEntitiesOfClass(VillagerEntityMCA.class, new AABB(at).inflate(2)).getFirst();
        spawn(EntitiesMCA.PERSON, at).discard();
        return person;
    }

    private static long ambientSounds(BlockPos at) {
        // Counts effect records naming the pillager ambient sound that end with the short position
        // string, so a sound elsewhere is not counted.
        return L.recentEffects().stream().filter(e -> e.contains("pillager.ambient") && e.endsWith(at.toShortString())).count();
    }

    @Test
    void aPillagerJoiningARaidIsQueuedSilentlyAndBecomesARaiderPersonTheRaidCounts() {
        Pillager queued = EntityType.PILLAGER.create(L, EntitySpawnReason.EVENT);
        Pillager free = spawn(EntityType.PILLAGER, at(3120, 190));
        // A free pillager's sound is recorded once, which shows the counter works before it is
        // used to prove the queued pillager is silent.
        free.playAmbientSound();
        assertEquals(1, ambientSounds(at(3120, 190)));
        VillagerEntityMCA person = raider(CENTER.offset(4, 0, 0));
        assertEquals(ProfessionsMCA.PILLAGER, person.getProfession());
        assertSame(raid, PillagerRaids.getRaid(person).orElseThrow());
        assertEquals(1, raid.getTotalRaidersAlive());
        // The raid's living health must equal the person's health, so the raid counts the person,
        // not the removed pillager.
        assertEquals(person.getHealth(), raid.getHealthOfLivingRaiders(), 0.01);
        raid.joinRaid(L, 1, queued, CENTER.offset(6, 0, 0), false);
        queued.playAmbientSound();
        assertEquals(0, ambientSounds(CENTER.offset(6, 0, 0)));
        queued.discard();
    }

    @Test
    void aRaiderKilledByAPlayerMakesAHeroAndACaptainDropsAnOminousBottle() {
        VillagerEntityMCA person = raider(CENTER.offset(4, 0, 4));
        ServerPlayer hero = player("raid_hero", CENTER.offset(2, 0, 4));
        // A thousand points of player damage kill the captain outright, so the player becomes a
        // hero and the raid loses its only raider.
        person.hurtServer(L, L.damageSources().playerAttack(hero), 1000f);
        assertTrue(raid.getHeroesOfTheVillage().contains(hero.getUUID()));
        assertTrue(PillagerRaids.getRaid(person).isEmpty());
        assertEquals(0, raid.getTotalRaidersAlive());
        assertTrue(L.getEntitiesOfClass(ItemEntity.class, person.getBoundingBox().inflate(3)).stream().anyMatch(i -> i.getItem().is(Items.OMINOUS_BOTTLE)));
    }

    @Test
    void raidMembershipAndCaptaincyAreSavedWithTheRaider() {
        VillagerEntityMCA person = raider(CENTER.offset(-4, 0, 4));
        // After the save and load round trip the raid must still count the loaded raider, and
        // killing it must still drop the captain's bottle.
        VillagerEntityMCA loaded = WarSetup.reload(person);
        assertSame(raid, PillagerRaids.getRaid(loaded).orElseThrow());
        assertEquals(1, raid.getTotalRaidersAlive());
        WarSetup.kill(loaded);
        assertTrue(L.getEntitiesOfClass(ItemEntity.class, loaded.getBoundingBox().inflate(3)).stream().anyMatch(i -> i.getItem().is(Items.OMINOUS_BOTTLE)));
    }

    @Test
    void anIdleRaiderWalksBackToTheRaidAndOneFarAwayLeavesIt() {
        VillagerEntityMCA person = raider(CENTER.offset(-18, 0, 0));
        // Starting 18 blocks west of the centre, the idle raider must set the raid centre as its
        // walk target within 101 ticks.
        WarSetup.until(() -> person.getBrain().getMemory(MemoryModuleType.WALK_TARGET)
                .filter(walk -> walk.getTarget().currentBlockPosition().equals(CENTER)).isPresent(), 101);
        // Moved 120 blocks from the centre, the raider leaves the raid within one tick, so the
        // raid counts no one.
        person.teleportTo(CENTER.getX() + 120, 64, CENTER.getZ());
        TestServer.tick(1);
        assertEquals(0, raid.getTotalRaidersAlive());
    }

    @Test
    void aRaidGoesOnInAVillageOfTheModWithoutVanillaVillageBlocks() {
        BlockPos bell = at(3300, 160);
        village(bell);
        // Removing the bell leaves only the village of the mod, with no vanilla village blocks.
        L.setBlockAndUpdate(bell, Blocks.AIR.defaultBlockState());
        ServerPlayer host = player("raid_host", bell);
        raid = L.getRaids().createOrExtendRaid(host, bell);
        // A raid started 200 blocks east, outside any village, must stop within two ticks while
        // the village raid goes on.
        Raid outside = L.getRaids().createOrExtendRaid(host, at(3500, 160));
        TestServer.tick(2);
        assertFalse(raid.isStopped());
        assertTrue(outside.isStopped());
    }
}
