/*
 * Checks the first-join state tied to the destiny screen. The server sends a new player an
 * OpenDestinyScreen payload, but the setup becomes active only once the client handles it and
 * shows the screen. While the setup is active, the player floats without gravity. Its motion, fire
 * and fall distance are cleared, and a zombie aiming at it loses its target. Pressing Done ends
 * the setup, restores gravity and tags the player mca_destiny_done.
 */
package com.calnovel.mca.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.ClientKit;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.client.gui.DestinyScreen;
import com.calnovel.mca.network.HandleablePayload;
import com.calnovel.mca.network.s2c.OpenDestinyScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class FirstJoinSetupTest {
    @Test
    void aNewPlayerHoversUnharmedAndUnhuntedWhileTheDestinyScreenIsOpenThenFallsBackToNormal() {
        BlockPos at = Kin.plot();
        ServerPlayer player = Kin.player("Newcomer", at);
        HandleablePayload ask = (HandleablePayload) player.getReceivedPayloads().stream().filter(OpenDestinyScreen.class::isInstance).findFirst().orElseThrow();
        // Receiving the payload alone does not start the setup.
        assertFalse(FirstJoinSetup.active(player));
        Minecraft client = TestServer.client(player);
        ask.handle(client.player);
        assertInstanceOf(DestinyScreen.class, client.gui.screen());
        assertTrue(FirstJoinSetup.active(player) && player.isNoGravity());

        Zombie zombie = EntityType.ZOMBIE.spawn(Kin.L, at.offset(5, 0, 0), EntitySpawnReason.COMMAND);
        // With its AI off the zombie does not change its target by itself, so a null target shows
        // the setup cleared it.
        zombie.setNoAi(true);
        zombie.setTarget(player);
        player.setDeltaMovement(new Vec3(0, -1, 0));
        player.setRemainingFireTicks(100);
        player.fallDistance = 10;
        // Ten ticks of the active setup wipe the downward motion, the 100 fire ticks, the fall
        // distance of 10 and the zombie's target.
        TestServer.tick(10);
        assertEquals(Vec3.ZERO, player.getDeltaMovement());
        assertFalse(player.isOnFire());
        assertEquals(0, player.fallDistance);
        assertNull(zombie.getTarget());

        ClientKit.press("gui.done");
        assertFalse(FirstJoinSetup.active(player) || player.isNoGravity());
        assertTrue(player.entityTags().contains("mca_destiny_done"));
    }
}
