/*
 * Tests the reviver's village-wide actions, sent from a client whose player holds the staff.
 * REVIVE_VILLAGE brings the village's dead back within a couple of ticks unless CANCEL follows it,
 * and PURGE_VILLAGE deletes the tree rows of dead residents. Each test takes a new plot from Kin,
 * founds a village at the plot's bell and makes residents there. The actions are sent with a
 * random villager id, which the tests expect to play no part.
 */
package com.calnovel.mca.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.VillagerReviverActionMessage;
import com.calnovel.mca.network.c2s.VillagerReviverActionMessage.Action;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.Village;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class BulkRevivalTest {
    /**
     * Only residents made this way have the village as their home, so the village actions can find
     * them.
     */
    private static VillagerEntityMCA resident(Village village, BlockPos at) {
        VillagerEntityMCA person = Kin.person(at);
        person.getResidency().setHomeVillage(village);
        return person;
    }

    /**
     * The null check comes first, so isAlive is only called on an entity that exists.
     */
    private static boolean alive(UUID id) {
        return Kin.L.getEntity(id) != null && Kin.L.getEntity(id).isAlive();
    }

    private static void send(Action action) {
        Network.sendToServer(new VillagerReviverActionMessage(UUID.randomUUID(), action));
    }

    @Test
    void theVillagesDeadAreRevivedAFewEachTickUnlessCancelled() {
        BlockPos at = Kin.plot();
        Village village = Kin.village(at);
        ServerPlayer player = Kin.player("Necromancer", at.offset(0, 0, 4));
        VillagerEntityMCA first = resident(village, at.offset(3, 0, 0)), second = resident(village, at.offset(-3, 0, 0));
        Kin.kill(first);
        Kin.kill(second);
        TestServer.tick(25);
        Kin.staff(player);
        TestServer.client(player);
        // CANCEL is sent straight after REVIVE_VILLAGE, before any tick, and must stop the job
        // before it revives anyone.
        send(Action.REVIVE_VILLAGE);
        send(Action.CANCEL);
        TestServer.tick(2);
        // Two ticks have passed and neither villager lives, so the cancelled job never acted.
        assertFalse(alive(first.getUUID()) || alive(second.getUUID()));
        send(Action.REVIVE_VILLAGE);
        TestServer.tick(2);
        // A fresh request revives both villagers within two ticks and then reports bulk_done to
        // the player.
        assertTrue(alive(first.getUUID()) && alive(second.getUUID()));
        assertTrue(Kin.told(player, "gui.villager_reviver.bulk_done"));
    }

    @Test
    void aVillagePurgeDeletesTheDeadButNotALivingVillagerWithAStaleDeadFlag() {
        BlockPos at = Kin.plot();
        Village village = Kin.village(at);
        ServerPlayer player = Kin.player("Purger", at.offset(0, 0, 4));
        VillagerEntityMCA dead = resident(village, at.offset(3, 0, 0)), living = resident(village, at.offset(-3, 0, 0));
        VillagerEntityMCA kept = resident(village, at.offset(0, 0, -3));
        Kin.kill(dead);
        Kin.kill(kept);
        // kept is dead but whitelisted; its row has to survive the purge.
        kept.getRelationships().getFamilyEntry().setRevivalWhitelisted(true);
        // The stale flag: the row says dead (with the revival data a death leaves) while the villager lives.
        living.getRelationships().getFamilyEntry().setRevivalData(living);
        // The stored revival village id is this village's, so the purge sees this row as one of
        // its dead even though the villager lives.
        living.getRelationships().getFamilyEntry().getRevivalData().orElseThrow().putInt("MCARevivalVillage", village.getId());
        living.getRelationships().getFamilyEntry().setDeceased(true);
        Kin.staff(player);
        TestServer.client(player);
        send(Action.PURGE_VILLAGE);
        FamilyTree tree = FamilyTree.get(Kin.L);
        // Only the dead, non-whitelisted resident loses its row.
        assertNull(tree.getOrEmpty(dead.getUUID()).orElse(null));
        assertTrue(tree.getOrEmpty(living.getUUID()).isPresent());
        assertTrue(tree.getOrEmpty(kept.getUUID()).isPresent());
    }
}
