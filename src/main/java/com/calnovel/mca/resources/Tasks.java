package com.calnovel.mca.resources;

import com.calnovel.mca.server.world.data.Village;

import net.minecraft.server.level.ServerPlayer;

/** How a village ranks a player: by the reputation the player has with its residents. */
public final class Tasks {
    private Tasks() {
    }

    public static Rank getRank(Village village, ServerPlayer player) {
        int reputation = village.getReputation(player);
        Rank rank = Rank.OUTLAW;
        // Needs ascending thresholds, since the last rank reached wins: 150 gives NOBLE, and -5
        // gives OUTLAW.
        for (Rank candidate : Rank.values()) {
            if (reputation >= candidate.reputation()) {
                rank = candidate;
            }
        }
        return rank;
    }
}
