package com.calnovel.mca.server.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.server.VillageWarfare;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The /mca command from the console and from a player's chat (x 3000..3999). */
class McaCommandTest {
    private static final ServerLevel L = TestServer.level();

    private static boolean told(ServerPlayer player, String key) {
        return player.getReceivedMessages().stream().anyMatch(m -> m instanceof MutableComponent c && key.equals(c.getKey()));
    }

    @Test
    void theDedicatedServerRunsTheLinesTypedOnItsConsole() throws Exception {
        Village a = VillageManager.get(L).createVillage(new BlockPos(3000, 64, -190));
        Village b = VillageManager.get(L).createVillage(new BlockPos(3090, 64, -190));
        try {
            ((DedicatedServer) TestServer.SERVER).readConsole(new ByteArrayInputStream(("mca war friendly " + a.getId() + " " + b.getId() + "\n").getBytes(StandardCharsets.UTF_8)));
            for (int i = 0; i < 100 && !VillageWarfare.get(L).isFriendly(a.getId(), b.getId()); i++) {
                Thread.sleep(5);
                TestServer.tick(1);
            }
            assertTrue(VillageWarfare.get(L).isFriendly(a.getId(), b.getId()));
        } finally {
            VillageManager.get(L).removeVillage(a.getId());
            VillageManager.get(L).removeVillage(b.getId());
        }
    }

    @Test
    void warActionsAreForOperatorsAndAnswersNeedAUuid() {
        Village a = VillageManager.get(L).createVillage(new BlockPos(3000, 64, -120));
        ServerPlayer player = TestServer.join("war_clerk", new Vec3(3000, 64, -110));
        try {
            assertEquals(0, player.connection.handleChatCommand("/mca war list " + a.getId()));
            TestServer.SERVER.getPlayerList().op(player.getUUID(), 2);
            assertEquals(0, player.connection.handleChatCommand("/mca war list 999999"));
            assertTrue(told(player, "mca.command.no_village"));
            assertEquals(0, player.connection.handleChatCommand("/mca war declare " + a.getId() + " 999999 0"));
            assertTrue(told(player, "mca.command.war.refused"));
            assertEquals(0, player.connection.handleChatCommand("/mca warDecision yes not-a-uuid"));
            assertEquals(0, player.connection.handleChatCommand("/mca warDecision maybe " + UUID.randomUUID()));
            assertFalse(told(player, "mca.war.approval_invalid"));
            assertEquals(0, player.connection.handleChatCommand("/mca warDecision no " + UUID.randomUUID()));
            assertTrue(told(player, "mca.war.approval_invalid"));
        } finally {
            TestServer.SERVER.getPlayerList().op(player.getUUID(), 0);
            VillageManager.get(L).removeVillage(a.getId());
        }
    }
}
