/*
 * Starts a raid for a player at the village building nearest them, or at the player's own
 * position, with a countdown of at least 300 ticks. Returns null on peaceful difficulty, for
 * spectators, when another raid is within 128 blocks, or when the raid manager gives none.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.mixin.RaidCountdownAccessor;
import com.calnovel.mca.server.world.data.Building;
import com.calnovel.mca.server.world.data.Village;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.raid.Raid;

public final class RaidStarter {
    private RaidStarter() {}

    public static Raid start(ServerPlayer player, Village village) {
        return start(player, village, 300);
    }

    public static Raid start(ServerPlayer player, Village village, int preparationTicks) {
        ServerLevel world = player.level();
        if (world.getDifficulty() == Difficulty.PEACEFUL || player.isSpectator()) return null;
        // The centre is the source block of the building nearest the player by squared distance;
        // with no village or no buildings it is the player's position.
        BlockPos center = village == null ? player.blockPosition() : village.getBuildings().values().stream()
                .min(Comparator.comparingDouble(b -> b.getSourceBlock().distSqr(player.blockPosition())))
                .map(Building::getSourceBlock).orElse(player.blockPosition());
        // The radius is given squared, here 128 blocks.
        if (world.getRaids().getNearbyRaid(center, 128 * 128) != null) return null;
        Raid raid = world.getRaids().createOrExtendRaid(player, center);
        if (raid == null) return null;
        // The omen level is raised to at least 1.
        raid.setRaidOmenLevel(Math.max(1, raid.getRaidOmenLevel()));
        RaidCountdownAccessor raidAccess = (RaidCountdownAccessor) raid;
        // Only a raid not yet started is moved onto the village centre.
        if (village != null && !raid.isStarted()) raidAccess.mca$setCenter(center);
        // The preparation time never drops below 300 ticks.
        raidAccess.mca$setRaidCooldownTicks(Math.max(300, preparationTicks));
        // The raid's boss bar is made visible and the player added to it.
        raidAccess.mca$getRaidEvent().setVisible(true);
        raidAccess.mca$getRaidEvent().addPlayer(player);
        // The raid data is marked dirty so the changes are saved.
        world.getRaids().setDirty();
        return raid;
    }
}
