/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

/** A player on the server; it records the messages and overlay texts it is sent. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final List<Component> messages = new ArrayList<>();
    private final List<Component> overlays = new ArrayList<>();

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
        messages.add(message);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        if (overlay) {
            overlays.add(message);
        } else {
            messages.add(message);
        }
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    /** What the player has been told in chat, oldest first. */
    public List<Component> getReceivedMessages() {
        return messages;
    }

    public List<Component> getReceivedOverlays() {
        return overlays;
    }
}
