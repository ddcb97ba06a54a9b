/*
 * Runs this JVM's client tick by tick and checks two jobs it runs on each tick. The first rebuilds
 * a nearby chunk section once the player has stood still on the ground long enough. The second
 * watches a disccord track and has the server empty the village jukebox once the track has been
 * silent for 60 ticks. Each test works at its own x (8600 and 8640) to keep clear of the others.
 * The disc test switches the mod on and sets static fields of DiscCordPlaybackMonitor, and its
 * finally block puts them back for later tests.
 */
package com.calnovel.mca.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.ClientKit;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.compat.Mods;
import com.calnovel.mca.server.VillageMusic;
import com.mrbysco.disccord.client.ClientHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ClientTicksTest {
    /**
     * Only the client ticks here; the server advances only where TestServer.tick is called.
     */
    private static void tick(Minecraft client, int ticks) {
        for (int i = 0; i < ticks; i++) client.tick();
    }

    @Test
    void standingStillInCollisionRebuildsNearbySectionsOnce() {
        Minecraft client = ClientKit.client("TickTester", 8600);
        client.player.setPos(8600, 64, 0);
        client.player.setOnGround(true);
        int before = client.level.dirtySections().size();
        // After 19 still ticks nothing has been rebuilt; 2 more ticks add one dirty section, so
        // the rebuild comes at about tick 20 of standing still.
        tick(client, 19);
        assertEquals(before, client.level.dirtySections().size());
        tick(client, 2);
        assertEquals(before + 1, client.level.dirtySections().size());
        // Subtraction binds tighter than >>, so this is 8599 >> 4 = 537, the section x of the
        // block one west of the player.
        assertEquals(8600 - 1 >> 4, client.level.dirtySections().getLast()[0]);
        // Not again while nothing changes; moving restarts the wait, and 200 ticks pass between.
        tick(client, 150);
        client.player.setPos(8610, 64, 0);
        // The first rebuild came at about tick 21; 150 + 30 ticks later is about 180, so still no
        // rebuild even though the move restarted the wait.
        tick(client, 30);
        assertEquals(before + 1, client.level.dirtySections().size());
        tick(client, 30);
        // About 210 ticks after the first rebuild, past the 200-tick gap, the second rebuild is
        // made.
        assertEquals(before + 2, client.level.dirtySections().size());
        client.player.setOnGround(false);
        client.player.setPos(8620, 64, 0);
        // Off the ground no rebuild comes, even over 250 ticks.
        tick(client, 250);
        assertEquals(before + 2, client.level.dirtySections().size());
    }

    @Test
    void aDiscCordTrackSilentFor60TicksClearsTheVillageJukebox() {
        Minecraft client = ClientKit.client("DiscTester", 8640);
        // Installed, the mod's start registers its disc; its client is found from the next tick.
        Mods.installed("disccord", true);
        // Resetting checked makes the monitor search again for the disccord client, now that the
        // mod counts as installed.
        Mods.set(DiscCordPlaybackMonitor.class, "checked", false);
        BlockPos pos = new BlockPos(8641, 64, 0);
        TestServer.level().setBlockAndUpdate(pos, Blocks.JUKEBOX.defaultBlockState());
        JukeboxBlockEntity box = (JukeboxBlockEntity) TestServer.level().getBlockEntity(pos);
        box.setTheItem(VillageMusic.playbackCopy(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("disccord:custom_record")))));
        SoundInstance track = () -> Identifier.parse("disccord:track");
        // The track is stored under the jukebox's centre, which is how the mod's client map links
        // a sound to a jukebox position.
        ClientHandler.playingSounds.put(Vec3.atCenterOf(pos), track);
        client.getSoundManager().play(track);
        try {
            tick(client, 5);
            client.getSoundManager().stop(track);
            // The track played for 5 ticks and has now been silent for 59, so one server tick
            // still leaves the disc in place.
            tick(client, 59);
            TestServer.tick(1);
            assertFalse(box.getTheItem().isEmpty());
            // The 60th silent client tick sets off the clearing; the wait below lets the server
            // carry it out.
            tick(client, 1);
            ClientKit.until(() -> box.getTheItem().isEmpty());
            assertTrue(box.getTheItem().isEmpty());
        } finally {
            // Shared static state is reset so later tests see disccord absent and the monitor with
            // nothing checked or playing.
            ClientHandler.playingSounds.clear();
            Mods.installed("disccord", false);
            Mods.set(DiscCordPlaybackMonitor.class, "checked", false);
            Mods.set(DiscCordPlaybackMonitor.class, "playing", null);
        }
    }
}
