/*
 * Tests that VillagerBrain's mood, movement order and hearts survive a save and load through the
 * type data manager into a second person. It then checks that a chore whose tool is missing is
 * dropped within a few ticks, with the player told why. Both checks use one person and one player,
 * and the movement order is lifted before the chore is assigned.
 */
package com.calnovel.mca.entity.ai.brain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;
import com.calnovel.mca.entity.ai.Chore;
import com.calnovel.mca.entity.ai.MoveState;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class VillagerBrainTest {
    @Test
    void moodOrdersAndHeartsAreKeptAndAChoreWithoutItsToolIsDroppedWithAWord() {
        BlockPos center = BrainKit.area();
        VillagerEntityMCA person = BrainKit.person(center);
        ServerPlayer player = TestServer.join("brainBoss", Vec3.atBottomCenterOf(center.offset(2, 0, 0)));
        // The reloaded mood is expected to equal MAX_MOOD, so 40 must be at or above that cap.
        person.getVillagerBrain().setMoodValue(40);
        person.getVillagerBrain().setMoveState(MoveState.STAY, player);
        person.getVillagerBrain().rewardHearts(player, 7);
        CompoundTag saved = new CompoundTag();
        person.getTypeDataManager().save(person, saved);
        VillagerEntityMCA copy = BrainKit.person(center.offset(0, 0, 3));
        // A second, fresh person loads the saved tag, so any value it shows came from the tag.
        copy.getTypeDataManager().load(copy, saved);
        assertEquals(VillagerBrain.MAX_MOOD, copy.getVillagerBrain().getMoodValue());
        assertTrue(VillagerTasksMCA.hasMovementOrder(copy));
        assertEquals(7, copy.getVillagerBrain().getMemoriesForPlayer(player).getHearts());

        // The stay order is lifted before the chore is given.
        person.getVillagerBrain().setMoveState(MoveState.MOVE, null);
        // The person holds no pickaxe, so the prospecting chore must fall back to NONE within 5
        // ticks.
        person.getVillagerBrain().assignJob(Chore.PROSPECT, player);
        assertTrue(BrainKit.tickUntil(() -> person.getVillagerBrain().getCurrentJob() == Chore.NONE, 5));
        // The player must hear the no-pick message, alone or as part of a message.
        assertTrue(BrainKit.told(player, "chore.mining.nopick"));
    }
}
