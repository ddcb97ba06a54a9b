/*
 * Client-to-server notice that disc playback has finished at a jukebox position. The server
 * empties that jukebox only when it holds a playback copy of a DiscCord disc, so discs that
 * players insert themselves stay in place.
 */
package com.calnovel.mca.network.c2s;

import com.calnovel.mca.MCA;
import com.calnovel.mca.compat.DiscCordMusic;
import com.calnovel.mca.network.HandleablePayload;
import com.calnovel.mca.server.VillageMusic;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;

public record DiscCordFinishedMessage(BlockPos pos) implements HandleablePayload {
    public static final CustomPacketPayload.Type<DiscCordFinishedMessage> TYPE = new CustomPacketPayload.Type<>(MCA.locate("disccord_finished"));
    /**
     * The payload is only the BlockPos, written and read in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, DiscCordFinishedMessage> STREAM_CODEC = StreamCodec.of(
            (buf, value) -> buf.writeBlockPos(value.pos()),
            buf -> new DiscCordFinishedMessage(buf.readBlockPos()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @Override
    public void handleServer(ServerPlayer player) {
        // Requests are ignored unless the position is within 64 blocks of the sender, measured to
        // the block's centre, and its chunk is loaded.
        if (!pos.closerToCenterThan(player.position(), 64.0) || !player.level().hasChunkAt(pos)) {
            return;
        }

        // All three checks must pass: a jukebox block entity at the position, an item marked as a
        // playback copy, and a DiscCord disc.
        if (player.level().getBlockEntity(pos) instanceof JukeboxBlockEntity box
                && VillageMusic.isPlaybackCopy(box.getTheItem())
                && DiscCordMusic.isDisc(box.getTheItem())) {
            // Playback is stopped before the item is cleared from the jukebox.
            DiscCordMusic.stop(box);
            box.setTheItem(ItemStack.EMPTY);
        }
    }
}
