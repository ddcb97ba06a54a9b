/*
 * Each test builds its own scene in a separate x range: a village, residents with set professions,
 * and sometimes a player or a monster. It then sets off one event, such as a network message, a
 * bell ring, damage, skipped days or a kill. The outcome is checked in professions, village
 * alarms, effects, hearts, the family tree and the keys of chat messages.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.WarSetup.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.InteractionCommandMessage;
import com.calnovel.mca.network.c2s.VillagerReviverActionMessage;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.Village;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The war area's jobs joined to the villager's and the host's events (x 3000..3999, z 100..200). */
class WarJoinsTest {
    /**
     * The jobless profession as a registry value, so assertEquals can compare it with what
     * getProfession returns.
     */
    private static final VillagerProfession NONE = BuiltInRegistries.VILLAGER_PROFESSION.getValueOrThrow(VillagerProfession.NONE);

    @AfterEach
    void clear() {
        WarSetup.clear();
    }

    @Test
    void anOperatorsElectionButtonMakesAJoblessResidentMayorInsteadOfTheOld() {
        Village village = village(at(3100, 190));
        VillagerEntityMCA old = person(at(3100, 194), ProfessionsMCA.MAYOR, village), elected = person(at(3102, 194), NONE, village);
        ServerPlayer player = player("war_elector", at(3101, 192));
        TestServer.client(player);
        // This request is sent before the player is an operator, and the profession must stay
        // NONE.
        Network.sendToServer(new InteractionCommandMessage(elected.getId(), "elect", "mayor"));
        assertEquals(NONE, elected.getProfession());
        // Operator level 2 is granted for the second request only; the finally block sets it back
        // to 0 even if sending throws.
        TestServer.SERVER.getPlayerList().op(player.getUUID(), 2);
        try {
            Network.sendToServer(new InteractionCommandMessage(elected.getId(), "elect", "mayor"));
        } finally {
            TestServer.SERVER.getPlayerList().op(player.getUUID(), 0);
        }
        assertEquals(ProfessionsMCA.MAYOR, elected.getProfession());
        // The former mayor is left jobless rather than keeping the post beside the new one.
        assertEquals(NONE, old.getProfession());
        assertTrue(told(player, "mca.leader.elected"));
    }

    @Test
    void aRungBellAlarmsItsVillageAndMakesRaiderPeopleGlow() {
        BlockPos bell = at(3300, 190);
        Village village = village(bell);
        VillagerEntityMCA resident = person(bell.offset(3, 0, 0), NONE, village);
        // A raider with the pillager profession and no village, twelve blocks from the bell; with
        // its AI off it does not walk away while the test waits.
        VillagerEntityMCA raider = person(bell.offset(12, 0, 0), ProfessionsMCA.PILLAGER, null);
        raider.setNoAi(true);
        assertFalse(VillageAlarm.active(resident));
        ((BellBlock) Blocks.BELL).attemptToRing(player("war_ringer", bell.offset(0, 0, 2)), L, bell, null);
        assertTrue(VillageAlarm.active(resident));
        // The glow is not expected at once: until gets 60 to see it, so it may appear some time
        // after the ring.
        until(() -> raider.hasEffect(MobEffects.GLOWING), 60);
    }

    @Test
    void aPanickingVillagerRingsTheBellBesideItAndAlarmsItsVillage() {
        BlockPos bell = at(3950, 160);
        Village village = village(bell);
        VillagerEntityMCA frightened = person(bell.offset(2, 0, 0), NONE, village), neighbour = person(bell.offset(-6, 0, 6), NONE, village);
        // The zombie's AI is off, so it serves only as the source of the mob attack.
        Zombie zombie = spawn(EntityType.ZOMBIE, bell.offset(6, 0, 0));
        zombie.setNoAi(true);
        frightened.hurtServer(L, L.damageSources().mobAttack(zombie), 1f);
        // The neighbour was not hurt and stands six blocks off the bell in both x and z, so its
        // alarm shows that the whole village was alarmed.
        until(() -> VillageAlarm.active(neighbour), 60);
    }

    @Test
    void aGuardMayPardonACalmOutlawItSees() {
        BlockPos at = at(3400, 190);
        Village village = village(at);
        person(at.offset(0, 0, 2), ProfessionsMCA.GUARD, village);
        VillagerEntityMCA outlaw = person(at.offset(4, 0, 2), ProfessionsMCA.OUTLAW, village);
        ServerPlayer watcher = player("war_judge", at.offset(2, 0, 6));
        // Total time moved forward; the finally block undoes it so later tests see the clock where
        // it was.
        long skipped = 0;
        try {
            // The loop runs for at most 100 days and stops on the first day the outlaw is no
            // longer an outlaw.
            for (int day = 0; day < 100 && outlaw.getProfession() == ProfessionsMCA.OUTLAW; day++) {
                WarSetup.skip(24000);
                skipped += 24000;
                // The counter is set to the same value before each tick, so every day's tick runs
                // at the same tickCount.
                outlaw.tickCount = 99;
                outlaw.tick(); // the outlaw's own tick, while the guard stands by
            }
        } finally {
            // Moves time back by the sum, for example by -72000 after three days.
            WarSetup.skip(-skipped);
        }
        assertEquals(NONE, outlaw.getProfession());
        assertTrue(told(watcher, "mca.outlaw.pardoned"));
    }

    @Test
    void familyDefendsAPlayerHurtByAMonsterAndVillagersThankWhoeverKillsTheirAttacker() {
        BlockPos at = at(3500, 190);
        TestServer.flat(at, 20);
        ServerPlayer player = player("war_spouse", at);
        VillagerEntityMCA spouse = person(at.offset(3, 0, 0), NONE, null), saved = person(at.offset(-3, 0, 0), NONE, null);
        saved.setNoAi(true);
        spouse.getRelationships().marry(player);
        Zombie zombie = spawn(EntityType.ZOMBIE, at.offset(0, 0, 3));
        player.hurtServer(L, L.damageSources().mobAttack(zombie), 1f);
        // Hurting the married player sets the spouse's defence target to the attacking zombie.
        assertSame(zombie, FamilyDefense.target(spouse).orElseThrow());
        zombie.setTarget(saved);
        // Hearts are read before the kill; 1000 damage kills the zombie, after which five more
        // hearts are expected.
        int hearts = saved.getVillagerBrain().getMemoriesForPlayer(player).getHearts();
        zombie.hurtServer(L, L.damageSources().playerAttack(player), 1000f);
        assertEquals(hearts + 5, saved.getVillagerBrain().getMemoriesForPlayer(player).getHearts());
        assertTrue(told(player, "villager.rescue.thanks"));
    }

    @Test
    void aVillagesBulkRevivalLeavesItsDeadRaidersDead() {
        Village village = village(at(3600, 190));
        VillagerEntityMCA raider = person(at(3600, 194), ProfessionsMCA.VINDICATOR, village), miner = person(at(3602, 194), ProfessionsMCA.MINER, village);
        WarSetup.kill(raider);
        WarSetup.kill(miner);
        TestServer.tick(25);
        ServerPlayer player = player("war_reviver", at(3601, 192));
        Kin.staff(player);
        TestServer.client(player);
        // A fresh random UUID is sent, so no existing villager is named; the action itself is
        // REVIVE_VILLAGE.
        Network.sendToServer(new VillagerReviverActionMessage(UUID.randomUUID(), VillagerReviverActionMessage.Action.REVIVE_VILLAGE));
        until(() -> told(player, "gui.villager_reviver.bulk_done"), 20);
        FamilyTree tree = FamilyTree.get(L);
        assertFalse(tree.getOrEmpty(miner.getUUID()).orElseThrow().isDeceased());
        // The vindicator stays deceased in the family tree, while the miner beside it was revived.
        assertTrue(tree.getOrEmpty(raider.getUUID()).orElseThrow().isDeceased());
        L.getEntitiesOfClass(VillagerEntityMCA.class, new AABB(at(3600, 194)).inflate(16)).forEach(VillagerEntityMCA::discard);
    }
}
