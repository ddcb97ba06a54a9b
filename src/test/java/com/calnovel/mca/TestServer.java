package com.calnovel.mca;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Boots the stand-in server once, on a fresh world, through the same loader and start as the
 * program. Each test class builds in its own stretch of the overworld.
 */
public final class TestServer {
    /**
     * Built once, when the class is first touched, and shared by every test class in the JVM.
     * World state carries over between tests.
     */
    public static final MinecraftServer SERVER = start();

    private TestServer() {
    }

    private static MinecraftServer start() {
        // A fresh world and local appearance library each run.
        for (Path old : new Path[] {Path.of("world"), Path.of("immersive_library")}) {
            if (!Files.exists(old)) continue;
            try (var files = Files.walk(old)) {
                // Reverse order deletes each file before its directory, since only an empty
                // directory can be deleted.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return Main.startServer();
    }

    public static ServerLevel level() {
        return SERVER.overworld();
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Each call is one full server tick. The always-true supplier lets every tick run its
            // time-budgeted work.
            SERVER.tickServer(() -> true);
        }
    }

    /** Grass at y 63 over a square around the centre, so the ground to stand on is y 64. */
    public static void flat(BlockPos center, int radius) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                level().setBlockAndUpdate(new BlockPos(center.getX() + x, 63, center.getZ() + z), Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }
    }

    public static ServerPlayer join(String name, Vec3 pos) {
        // The UUID comes from the name, so a name always means the same player. A repeated join
        // moves that player instead of adding a second one.
        ServerPlayer existing = SERVER.getPlayerList().getPlayer(UUID.nameUUIDFromBytes(name.getBytes()));
        if (existing != null) {
            existing.setPos(pos);
            return existing;
        }
        return SERVER.getPlayerList().placeNewPlayer(level(), name, UUID.nameUUIDFromBytes(name.getBytes()), pos);
    }

    /** Connects this JVM's client to the player, as a singleplayer game does; the client is returned. */
    public static Minecraft client(ServerPlayer player) {
        Minecraft client = Minecraft.getInstance();
        // The client level is made only once and then reused, even for a player later joined in
        // another dimension.
        if (client.level == null) {
            client.setLevel(new ClientLevel(player.level().dimension()));
        }
        // Each call replaces the client's local player with a fresh one bound to this server
        // player.
        client.player = new LocalPlayer(client.level, player.getPlainTextName());
        client.player.setUUID(player.getUUID());
        Connection.connectLocal(player, client.player);
        return client;
    }
}
