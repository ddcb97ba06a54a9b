/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.dedicated.DedicatedServer;

/** Starts the dedicated server: creates its levels; the caller ticks it. */
public final class Main {
    private Main() {
    }

    public static DedicatedServer startServer() {
        Bootstrap.bootStrap();
        DedicatedServer server = new DedicatedServer();
        server.start();
        return server;
    }

    /** Runs the server for the given number of ticks (default 200), then stops it; console lines run as commands. */
    public static void main(String[] args) {
        DedicatedServer server = startServer();
        server.readConsole(System.in);
        // The server stops after a fixed tick count; the game's server runs until it is stopped.
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 200;
        for (int i = 0; i < ticks; i++) {
            server.tickServer(() -> true);
        }
        server.stopServer();
    }
}
