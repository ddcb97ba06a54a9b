/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** The server's end of a player's connection: what it sends is recorded on the player. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private Connection connection;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        // Nothing goes out over a connection here, unlike the game, which sends the packet to the
        // client.
        player.getReceivedPackets().add(packet);
    }

    /** The client link, or null when no client plays this player (a simulated player). */
    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /** A chat line the player's client sends: every player sees it. */
    public void handleChat(String message) {
        player.getServer().getPlayerList().broadcastSystemMessage(net.minecraft.network.chat.Component.translatable("chat.type.text", player.getName(), message), false);
    }

    /** A command line the player's client sends (typed, or a clicked chat link): it runs as the player. Answers its result. */
    public int handleChatCommand(String command) {
        return player.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /** The player clicks a chat text: its run-command link goes to the server as the player's command. 0 without a link. */
    public int handleClick(Style clicked) {
        return clicked.getClickEvent() instanceof ClickEvent.RunCommand(String command) ? handleChatCommand(command) : 0;
    }
}
