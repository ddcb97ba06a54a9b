/*
 * Tests that a zombie person's chat reaches nearby players as its name, a colon and a garbled
 * sentence. The test computes the expected garble with ZombieSpeech.garble and a seed built from
 * the zombie's UUID and the game time, and checks that the sentence did not arrive unchanged.
 */
package com.calnovel.mca.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.ZombieVillagerEntityMCA;
import com.calnovel.mca.registry.EntitiesMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ZombieSpeechTest {
    @Test
    void aZombiePersonsWordsReachPlayersPartlyAsGrowls() {
        BlockPos center = BrainKit.area();
        ServerPlayer player = TestServer.join("brainListener", Vec3.atBottomCenterOf(center));
        ZombieVillagerEntityMCA zombie = BrainKit.mob(EntitiesMCA.ZOMBIE_PERSON, center.offset(2, 0, 0), true);
        String sentence = "Please bring me some bread";
        // Seed: the UUID's low bits XOR the game time, read in the same tick as the chat so the
        // time matches.
        long seed = zombie.getUUID().getLeastSignificantBits() ^ BrainKit.level().getGameTime();
        zombie.sendChatToAllAround(sentence);
        String heard = player.getReceivedMessages().getLast().getString();
        assertEquals(zombie.getName().getString() + ": " + ZombieSpeech.garble(sentence, seed), heard);
        // The sentence must not arrive unchanged.
        assertNotEquals(zombie.getName().getString() + ": " + sentence, heard);
        zombie.discard();
    }
}
