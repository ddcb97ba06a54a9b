/*
 * Checks the family feelings that follow a death and a revival. After a married mother is killed,
 * her widower and child read mood -15 whatever mood is set, and carry a family-mood flag of 1,
 * while an unrelated villager keeps the mood it is given. An editor override through
 * FamilyEmotions lifts only the child. After a revival the child reads mood 15 and walks over to
 * hug, the reviving player is told of the reunion, and a stay order ends the hug.
 */
package com.calnovel.mca.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.entity.ai.MoveState;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class FamilyEmotionsTest {
    @Test
    void aDeathMakesFamilyAndWidowGrieveWithTheMoodHeldLowUntilAnEditorOverridesIt() {
        BlockPos at = Kin.plot();
        VillagerEntityMCA mother = Kin.person(at), father = Kin.person(at.offset(2, 0, 0)), child = Kin.child(at.offset(0, 0, 2), mother, father);
        VillagerEntityMCA stranger = Kin.person(at.offset(-3, 0, 0));
        Kin.wed(mother, father);
        Kin.kill(mother);
        TestServer.tick(1);
        for (VillagerEntityMCA mourner : List.of(father, child)) {
            // Setting 10 is not what is read back: grief holds the mood at -15.
            mourner.getVillagerBrain().setMoodValue(10);
            assertEquals(-15, mourner.getVillagerBrain().getMoodValue());
            assertEquals(1, (int) mourner.getTrackedValue(VillagerLike.FAMILY_MOOD));
        }
        stranger.getVillagerBrain().setMoodValue(10);
        assertEquals(10, stranger.getVillagerBrain().getMoodValue());
        // The override applies to the child alone; the father still reads -15.
        FamilyEmotions.overrideMood(child, 5);
        assertEquals(5, child.getVillagerBrain().getMoodValue());
        assertEquals(-15, father.getVillagerBrain().getMoodValue());
    }

    @Test
    void aRevivalCheersTheFamilyWhoWalkOverToHugUntilAnOrderBreaksItUp() {
        BlockPos at = Kin.plot();
        VillagerEntityMCA mother = Kin.person(at), child = Kin.child(at.offset(6, 0, 0), mother);
        ServerPlayer player = Kin.player("Reviver", at);
        Kin.kill(mother);
        // 25 ticks pass between the death and the revival.
        TestServer.tick(25);
        Kin.revive(player, mother.getUUID());
        assertEquals(15, child.getVillagerBrain().getMoodValue());
        // Waits up to 200 ticks for the hug flag, since the child starts 6 blocks from its mother.
        for (int i = 0; i < 200 && !child.<Boolean>getTrackedValue(VillagerLike.FAMILY_HUG); i++) TestServer.tick(1);
        assertTrue(child.getTrackedValue(VillagerLike.FAMILY_HUG));
        assertTrue(Kin.told(player, "family.reunited"));
        // A stay order clears the hug flag within one tick.
        child.getVillagerBrain().setMoveState(MoveState.STAY, player);
        TestServer.tick(1);
        assertFalse(child.getTrackedValue(VillagerLike.FAMILY_HUG));
    }
}
