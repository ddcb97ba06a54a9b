/*
 * Each client tick, this decides whether to mark the render sections around the local player as
 * dirty so they are rebuilt. It first works out whether the player is on foot and touching blocks,
 * then passes game time, position and that flag to a shared tracker. Sections are marked only when
 * the tracker agrees.
 */
package com.calnovel.mca.client;

import com.calnovel.mca.util.CollisionRefreshTracker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;

public final class CollisionVisibilityRepairClient {
    private static final CollisionRefreshTracker TRACKER = new CollisionRefreshTracker();

    private CollisionVisibilityRepairClient() {
    }

    public static void tick(Minecraft client) {
        LocalPlayer player = client.player;
        if (player == null || client.level == null) {
            return;
        }

        boolean movingThroughBlocks =
                !player.isPassenger() &&
                        !player.isSpectator() &&
                        !player.getAbilities().flying &&
                        !player.isInWater() &&
                        !player.isInLava() &&
                        !player.onClimbable() &&
                        (player.onGround() || player.horizontalCollision || player.verticalCollision);

        if (!TRACKER.shouldRefresh(
                player,
                client.level.getGameTime(),
                player.getX(),
                player.getY(),
                player.getZ(),
                movingThroughBlocks
        )) {
            return;
        }

        // Subtraction binds tighter than the shift, so each bound is (coordinate ± n) >> 4, the
        // 16-block section index. For example, x = 16 spans sections 0 to 1, and x = -1 spans -1
        // to 0 because >> floors. Y runs from one block below the feet to two above, which covers
        // the player's height.
        BlockPos center = player.blockPosition();
        client.level.setSectionRangeDirty(
                center.getX() - 1 >> 4,
                center.getY() - 1 >> 4,
                center.getZ() - 1 >> 4,
                center.getX() + 1 >> 4,
                center.getY() + 2 >> 4,
                center.getZ() + 1 >> 4
        );
    }
}
