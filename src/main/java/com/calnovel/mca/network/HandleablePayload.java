package com.calnovel.mca.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * A payload that acts on arrival: c2s payloads override {@link #handleServer}, s2c payloads
 * override {@link #handle}. The other side does nothing by default.
 */
public interface HandleablePayload extends CustomPacketPayload {
    /** Runs on the server for the player who sent it. */
    default void handleServer(ServerPlayer player) {
    }

    /** Runs on the client for its own player. */
    default void handle(Player player) {
    }
}
