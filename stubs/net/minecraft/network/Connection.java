/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.network;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The link between a client and the server for one player. Both ends live in this JVM: the
 * server's player and the client's own player object. A singleplayer client (or a test acting as
 * one) connects with {@link #connectLocal}; packets then reach it without leaving the process.
 */
public final class Connection {
    private static Connection local;
    private final ServerPlayer serverPlayer;
    private final Player clientPlayer;

    private Connection(ServerPlayer serverPlayer, Player clientPlayer) {
        this.serverPlayer = serverPlayer;
        this.clientPlayer = clientPlayer;
    }

    /** Joins this JVM's client, playing as the given client player, to the server's player. */
    public static Connection connectLocal(ServerPlayer serverPlayer, Player clientPlayer) {
        local = new Connection(serverPlayer, clientPlayer);
        serverPlayer.connection.setConnection(local);
        return local;
    }

    /** The link of this JVM's client, if one has joined. */
    public static Optional<Connection> local() {
        return Optional.ofNullable(local);
    }

    public static void disconnectLocal() {
        if (local != null) {
            local.serverPlayer.connection.setConnection(null);
            local = null;
        }
    }

    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    public Player getClientPlayer() {
        return clientPlayer;
    }
}
