/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.phys.Vec3;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    private boolean allowCommandsForAllPlayers;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** A player joins: placed in the level at the given position. */
    public ServerPlayer placeNewPlayer(ServerLevel level, String name, UUID uuid, Vec3 pos) {
        ServerPlayer player = new ServerPlayer(server, level, name, uuid);
        player.setPos(pos);
        // In this stub, joining sends no packets and posts no join message; Minecraft's
        // placeNewPlayer also tells the other players that the player joined.
        level.addFreshEntity(player);
        players.add(player);
        return player;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.stream().filter(p -> p.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    /** Tells every player, in chat or above the hotbar. */
    public void broadcastSystemMessage(net.minecraft.network.chat.Component message, boolean overlay) {
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message, overlay);
        }
    }

    public void op(UUID uuid, int level) {
        ops.put(uuid, level);
    }

    public PermissionSet permissionsOf(UUID uuid) {
        int level = ops.getOrDefault(uuid, 0);
        return permission -> permission.level() <= level;
    }

    public boolean isAllowCommandsForAllPlayers() {
        return allowCommandsForAllPlayers;
    }

    public void setAllowCommandsForAllPlayers(boolean allow) {
        allowCommandsForAllPlayers = allow;
    }
}
