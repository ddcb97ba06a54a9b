/*
 * Decides whether a player may use cheat-level commands, with a reflective probe for whether LAN
 * guests may run commands.
 */
package com.calnovel.mca.util;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public final class McaPermissions {
    private McaPermissions() {
    }

    public static boolean lanCheats(MinecraftServer server) {
        try {
            // Methods are looked up by name at runtime, so a server without the first one falls
            // through to the player-list query.
            return (boolean) server.getClass().getMethod("getGuestCommandAccess").invoke(server);
        } catch (ReflectiveOperationException ignored) {
            // Fall back to the player list query below.
        }
        try {
            var players = server.getPlayerList();
            return (boolean) players.getClass().getMethod("isAllowCommandsForAllPlayers").invoke(players);
        } catch (ReflectiveOperationException unavailable) {
            // If neither method exists, guest commands count as off.
            return false;
        }
    }

    public static boolean cheats(ServerPlayer player) {
        // Gamemaster permission is always required; beyond that, a dedicated server, a world with
        // commands allowed, or LAN cheats is enough.
        return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER) && (!player.level().getServer().isSingleplayer() || player.level().getServer().getWorldData().isAllowCommands() || lanCheats(player.level().getServer()));
    }
}
