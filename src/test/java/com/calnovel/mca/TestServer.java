package com.calnovel.mca;

import java.util.UUID;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Boots the stand-in server once, through the same loader and start as the program. */
public final class TestServer {
    public static final MinecraftServer SERVER = Main.startServer();

    private TestServer() {
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            SERVER.tickServer(() -> true);
        }
    }

    public static ServerPlayer join(String name, Vec3 pos) {
        return SERVER.getPlayerList().placeNewPlayer(SERVER.overworld(), name, UUID.nameUUIDFromBytes(name.getBytes()), pos);
    }
}
