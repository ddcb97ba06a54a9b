package com.calnovel.mca.entity.ai;

import net.minecraft.server.level.ServerPlayer;

public final class Messenger {
    private Messenger() {
    }

    /** The name a villager calls the player by: the custom name when one is set. */
    public static String getName(ServerPlayer player) {
        // Gives the plain text of the name, without formatting.
        return player.getName().getString();
    }
}
