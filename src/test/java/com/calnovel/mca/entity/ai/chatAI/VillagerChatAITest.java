/*
 * Starts a local ChatAIService with 0 as its port, closed by try-with-resources, and points the
 * config at its URL. Player chat is then driven through the server connection to see when a
 * villager's answer is requested and what the request holds. The first test checks the reply
 * reaches the player and the prompt carries inventory, overheard chat and numbered family records.
 * The second checks nothing is sent while the feature is off or when no villager has the name.
 */
package com.calnovel.mca.entity.ai.chatAI;

import static org.junit.jupiter.api.Assertions.assertTrue;

import chatai.ChatAIService;
import com.calnovel.mca.Config;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.google.gson.JsonObject;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VillagerChatAITest {
    private final Config config = Config.getInstance();
    /**
     * Read when the test instance is built, before a test changes them; JUnit builds a fresh
     * instance for each test by default, so restore puts back these starting values.
     */
    private final boolean enabled = config.enableVillagerChatAI;
    private final String url = config.villagerChatAIUrl;

    @AfterEach
    void restore() {
        config.enableVillagerChatAI = enabled;
        config.villagerChatAIUrl = url;
    }

    private static VillagerEntityMCA villager(int x) {
        // A flat patch gives the villager ground at y 64; the tests use x values far apart so
        // their villagers and players stay separate.
        TestServer.flat(new BlockPos(x, 64, 0), 6);
        return EntitiesMCA.PERSON.spawn(TestServer.level(), new BlockPos(x, 64, 0), EntitySpawnReason.NATURAL);
    }

    /**
     * Polls up to 200 rounds, ticking once and sleeping 10 ms each time, allowing about two
     * seconds for the reply from the service to show up in the player's received messages.
     */
    private static boolean heard(ServerPlayer player, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            TestServer.tick(1);
            if (player.getReceivedMessages().stream().anyMatch(m -> m.getString().contains(text))) return true;
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    void aVillagerSpokenToAnswersThroughTheServiceWithWhatItKnowsAndOverheard() throws Exception {
        try (ChatAIService service = ChatAIService.start(0)) {
            config.enableVillagerChatAI = true;
            config.villagerChatAIUrl = service.url();
            VillagerEntityMCA villager = villager(9000);
            VillagerEntityMCA neighbour = villager(9004);
            ServerPlayer player = TestServer.join("Talker", new Vec3(9001.5, 64, 1.5));
            // The neighbour speaks before the player does, so its line is there to be quoted as
            // overheard in the prompt.
            neighbour.sendChatToAllAround(Component.literal("The wheat is late this year"));
            UUID mother = UUID.randomUUID();
            // Odile is created in the family tree first, so setting her as a parent gives the
            // records a second person to number.
            FamilyTree.get(TestServer.level()).getOrCreate(mother, "Odile", Gender.FEMALE);
            villager.getRelationships().getFamilyEntry().setParents(new UUID(0, 0), mother);

            String first = villager.getTrackedValue(VillagerLike.FIRST_NAME);
            // Saying the villager's first name in chat is what addresses it.
            player.connection.handleChat("Good morning " + first);

            // The expected reply quotes the villager's full name and the player's words as the
            // test service echoes them.
            assertTrue(heard(player, "I am " + villager.getName().getString() + ". You said: Good morning " + first));
            JsonObject request = service.requests().getFirst();
            String prompt = request.get("prompt").getAsString();
            assertTrue(prompt.contains("Your inventory"), prompt);
            assertTrue(prompt.contains(neighbour.getName().getString() + " said: The wheat is late this year"), prompt);
            // The family records number the speaker #1 and link it to its mother.
            String self = prompt.lines().filter(line -> line.startsWith("#1 ")).findFirst().orElse("");
            assertTrue(self.startsWith("#1 " + villager.getName().getString()) && self.contains("parents: #2"), prompt);
            assertTrue(prompt.contains("\n#2 Odile"), prompt);
            // The first trigger must name the player who spoke.
            assertTrue(request.getAsJsonArray("triggers").get(0).getAsJsonObject().get("player").getAsString().equals("Talker"));
        }
    }

    @Test
    void nothingIsAskedWhileTheChatAIIsOffOrForANameNobodyHas() throws Exception {
        try (ChatAIService service = ChatAIService.start(0)) {
            config.villagerChatAIUrl = service.url();
            VillagerEntityMCA villager = villager(9100);
            ServerPlayer player = TestServer.join("Quiet", new Vec3(9101.5, 64, 1.5));
            // The first message names a real villager while the feature is off; the second is sent
            // while it is on but names nobody. Each condition is thus tested on its own.
            config.enableVillagerChatAI = false;
            player.connection.handleChat("Hello " + villager.getTrackedValue(VillagerLike.FIRST_NAME));
            config.enableVillagerChatAI = true;
            player.connection.handleChat("Hello Nobodyatall");
            TestServer.tick(20);
            // The sleep gives any request time to arrive at the service before the empty check.
            Thread.sleep(200);
            assertTrue(service.requests().isEmpty());
        }
    }
}
