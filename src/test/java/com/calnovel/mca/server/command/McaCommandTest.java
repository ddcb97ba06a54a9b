/*
 * Checks that /mca commands run from two places: a war command fed to the dedicated server's
 * console reader, and chat commands from a player before and after being made an operator.
 * Villages and players come from the shared WarSetup helpers, and clear() resets that shared setup
 * after each test. Each chat command here is expected to answer 0, so the checks rest on war state
 * or on the messages the player was told.
 */
package com.calnovel.mca.server.command;

import static com.calnovel.mca.server.WarSetup.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.server.WarSetup;
import com.calnovel.mca.server.VillageWarfare;
import com.calnovel.mca.server.world.data.Village;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The /mca command from the dedicated server's console and from a player's chat. */
class McaCommandTest {
    @AfterEach
    void clear() {
        WarSetup.clear();
    }

    @Test
    void theDedicatedServerRunsTheLinesTypedOnItsConsole() throws Exception {
        Village a = village(at(3000, -190)), b = village(at(3090, -190));
        ((DedicatedServer) TestServer.SERVER).readConsole(new ByteArrayInputStream(("mca war friendly " + a.getId() + " " + b.getId() + "\n").getBytes(StandardCharsets.UTF_8)));
        // The console line's effect is not checked at once: the loop ticks the server up to 100
        // times, sleeping 5 ms before each tick, and stops early once the friendship shows. The
        // assertion after it fails if it never did.
        for (int i = 0; i < 100 && !VillageWarfare.get(L).isFriendly(a.getId(), b.getId()); i++) {
            Thread.sleep(5);
            TestServer.tick(1);
        }
        assertTrue(VillageWarfare.get(L).isFriendly(a.getId(), b.getId()));
    }

    @Test
    void warActionsAreForOperatorsAndAnswersNeedAUuid() {
        Village a = village(at(3000, -120));
        ServerPlayer player = player("war_clerk", at(3000, -110));
        try {
            assertEquals(0, player.connection.handleChatCommand("/mca war list " + a.getId()));
            // Permission level 2 makes the player an operator. The finally block sets the level
            // back to 0, so later tests on the same server meet a non-operator.
            TestServer.SERVER.getPlayerList().op(player.getUUID(), 2);
            assertEquals(0, player.connection.handleChatCommand("/mca war list 999999"));
            assertTrue(told(player, "mca.command.no_village"));
            assertEquals(0, player.connection.handleChatCommand("/mca war declare " + a.getId() + " 999999 0"));
            assertTrue(told(player, "mca.command.war.refused"));
            // A malformed UUID also answers 0. Only the random, unknown UUID on the next command
            // is checked for the approval_invalid message.
            assertEquals(0, player.connection.handleChatCommand("/mca warDecision yes not-a-uuid"));
            assertEquals(0, player.connection.handleChatCommand("/mca warDecision no " + UUID.randomUUID()));
            assertTrue(told(player, "mca.war.approval_invalid"));
        } finally {
            TestServer.SERVER.getPlayerList().op(player.getUUID(), 0);
        }
    }
}
