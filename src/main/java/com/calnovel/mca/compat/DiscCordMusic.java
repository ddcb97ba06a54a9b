package com.calnovel.mca.compat;

import com.calnovel.mca.MCA;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;

/**
 * Reflection boundary for the optional DiscCord record mod.
 */
public final class DiscCordMusic {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private DiscCordMusic() {
    }

    /**
     * A stack is playable if it is either a vanilla jukebox item or a DiscCord disc.
     */
    public static boolean isDisc(ItemStack stack) {
        // Compares by class name so no DiscCord class has to be loaded.
        return !stack.isEmpty()
                && stack.getItem().getClass().getName().equals("com.mrbysco.disccord.item.DiscCordItem");
    }

    public static boolean playable(ItemStack stack) {
        return stack.has(DataComponents.JUKEBOX_PLAYABLE) || isDisc(stack);
    }

    /**
     * Tells all players in the level to stop DiscCord playback at the jukebox and stops the jukebox's song player.
     */
    public static void stop(JukeboxBlockEntity box) {
        // Players are only messaged on the server. On a client level, or a box with no level yet,
        // neither the payload nor the song-player stop runs.
        if (!(box.getLevel() instanceof ServerLevel world)) {
            return;
        }

        try {
            // Reflect in DiscCord's play-record payload to sync client state; no compile-time dependency.
            Class<?> payload = Class.forName("com.mrbysco.disccord.network.payload.PlayRecordPayload");
            // A blank record string on the box's position is what ends playback there. A stale
            // DiscCord build whose payload constructor has a different signature lands in the
            // catch.
            CustomPacketPayload packet = (CustomPacketPayload) payload.getConstructor(BlockPos.class, String.class)
                    .newInstance(box.getBlockPos(), "");
            // Sent to every player in the level, not only those near the jukebox, so no client
            // keeps playing after moving closer.
            for (ServerPlayer player : world.players()) {
                player.connection.send(new ClientboundCustomPayloadPacket(packet));
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            // A failed reflective send is logged and does not block the vanilla stop below.
            MCA.LOGGER.warn("Could not stop DiscCord playback at {}", box.getBlockPos(), e);
        }

        // Also stop the jukebox's own song player.
        box.getSongPlayer().stop(world, box.getBlockState());
    }
}
