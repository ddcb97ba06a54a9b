package com.calnovel.mca.network.c2s;

import com.calnovel.mca.MCA;
import com.calnovel.mca.network.HandleablePayload;
import com.calnovel.mca.server.FirstJoinSetup;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client-to-server: the destiny (first-join) screen opened, or was finished. While it is open the
 * player is held unharmed; once finished, a tag on the player keeps later joins from starting it.
 */
public record DestinySetupMessage(boolean finished) implements HandleablePayload {
    public static final CustomPacketPayload.Type<DestinySetupMessage> TYPE = new CustomPacketPayload.Type<>(MCA.locate("destiny_setup"));
    public static final StreamCodec<FriendlyByteBuf, DestinySetupMessage> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, DestinySetupMessage::finished, DestinySetupMessage::new);

    public static final String DONE_TAG = "mca_destiny_done";

    @Override
    public CustomPacketPayload.Type<DestinySetupMessage> type() {
        return TYPE;
    }

    @Override
    public void handleServer(ServerPlayer player) {
        if (finished) {
            player.addTag(DONE_TAG);
            FirstJoinSetup.finish(player);
        } else if (!player.entityTags().contains(DONE_TAG)) {
            FirstJoinSetup.begin(player);
        }
    }
}
