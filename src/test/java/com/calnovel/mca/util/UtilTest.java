/*
 * Checks small utilities: HUD hiding through McaHudVisibility, registry lookups by plain names in
 * the minecraft namespace, McaPermissions.cheats on dedicated and integrated servers, and the
 * timing of CollisionRefreshTracker. The singleplayer test starts its own integrated server. At
 * its end it stops that server and points MCA back at the shared test server, so later tests see
 * the usual one.
 */
package com.calnovel.mca.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.MCA;
import com.calnovel.mca.TestServer;

import net.minecraft.client.gui.Hud;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class UtilTest {
    @Test
    void hudVisibilityGoesThroughTheMixinAccessor() {
        Hud hud = new Hud();
        assertFalse(McaHudVisibility.isHidden(hud));
        McaHudVisibility.setHidden(hud, true);
        assertTrue(McaHudVisibility.isHidden(hud));
    }

    @Test
    void registryLookupsUseTheMinecraftNamespace() {
        assertSame(EntityType.VILLAGER, McaRegistryCompat.entityType("villager"));
        assertSame(Blocks.BELL, McaRegistryCompat.block("bell"));
        assertSame(Items.EMERALD, McaRegistryCompat.item("emerald"));
    }

    @Test
    void cheatsNeedGamemasterOnADedicatedServer() {
        ServerPlayer op = TestServer.join("Op", Vec3.ZERO);
        ServerPlayer guest = TestServer.join("Guest", Vec3.ZERO);
        // On the dedicated test server, permission level 2 is enough for cheats; the guest without
        // op is refused.
        TestServer.SERVER.getPlayerList().op(op.getUUID(), 2);
        assertTrue(McaPermissions.cheats(op));
        assertFalse(McaPermissions.cheats(guest));
    }

    @Test
    void singleplayerCheatsNeedWorldCommandsOrLan() {
        IntegratedServer server = new IntegratedServer();
        server.start();
        ServerPlayer host = server.getPlayerList().placeNewPlayer(server.overworld(), "Host", UUID.randomUUID(), Vec3.ZERO);
        server.getPlayerList().op(host.getUUID(), 4);
        // On an integrated server even level 4 gives no cheats alone. Either allowing commands for
        // all players or the world's allow-commands flag turns them on.
        assertFalse(McaPermissions.cheats(host));
        server.getPlayerList().setAllowCommandsForAllPlayers(true);
        assertTrue(McaPermissions.cheats(host));
        // The all-players flag is cleared first, so the next check shows the world flag alone is
        // enough.
        server.getPlayerList().setAllowCommandsForAllPlayers(false);
        server.getWorldData().setAllowCommands(true);
        assertTrue(McaPermissions.cheats(host));
        server.stopServer();
        MCA.setServer(TestServer.SERVER);
    }

    @Test
    void collisionRefreshFiresOnceAfterTwentyStillTicksThenWaits() {
        CollisionRefreshTracker tracker = new CollisionRefreshTracker();
        Object key = new Object();
        // Traced at (0,64,0): first seen at tick 100, still false at 119, true at 120 after 20
        // still ticks, and false again at 121 since it fires once.
        assertFalse(tracker.shouldRefresh(key, 100, 0, 64, 0, true));
        assertFalse(tracker.shouldRefresh(key, 119, 0, 64, 0, true));
        assertTrue(tracker.shouldRefresh(key, 120, 0, 64, 0, true));
        assertFalse(tracker.shouldRefresh(key, 121, 0, 64, 0, true));
        // Moving to x=1 at tick 200 gives false. The same spot 40 ticks later is still false,
        // while at 320, 120 ticks later, it fires.
        assertFalse(tracker.shouldRefresh(key, 200, 1, 64, 0, true));
        assertFalse(tracker.shouldRefresh(key, 240, 1, 64, 0, true));
        assertTrue(tracker.shouldRefresh(key, 320, 1, 64, 0, true));
    }
}
