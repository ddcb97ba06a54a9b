/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

/** A player on the server; it records the messages, overlay texts and packets it is sent. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final List<Component> messages = new ArrayList<>();
    private final List<Component> overlays = new ArrayList<>();
    private final List<Packet<?>> packets = new ArrayList<>();
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, name);
        this.server = server;
        setUUID(uuid);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public PermissionSet permissions() {
        return server.getPlayerList().permissionsOf(getUUID());
    }

    @Override
    public void sendSystemMessage(Component message) {
        // The message is recorded, not sent; the game sends the player a system chat packet.
        messages.add(message);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        if (overlay) {
            overlays.add(message);
        } else {
            messages.add(message);
        }
    }

    /** This player as a command source: at its position, with its permissions. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(server, level(), position(), this, permissions(), getPlainTextName());
    }

    /** Shows the text above the hotbar. */
    public void sendOverlayMessage(Component message) {
        overlays.add(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    /** Sneaking makes a use act on the item rather than on the block. */
    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /** What the player has been told in chat, oldest first. */
    public List<Component> getReceivedMessages() {
        return messages;
    }

    public List<Component> getReceivedOverlays() {
        return overlays;
    }

    /** Every packet sent to this player, oldest first. */
    public List<Packet<?>> getReceivedPackets() {
        return packets;
    }

    /** The payloads of the custom payload packets sent to this player, oldest first. */
    public List<CustomPacketPayload> getReceivedPayloads() {
        return packets.stream()
                .filter(ClientboundCustomPayloadPacket.class::isInstance)
                .map(p -> ((ClientboundCustomPayloadPacket) p).payload())
                .toList();
    }
}
