/*
 * Server-to-client payload carrying a UUID and a compound tag, dispatched to the client network
 * handler's player-data method. The tag is copied when the record is built and on each nbt() call.
 * The UUID needs no copy, since java.util.UUID is immutable.
 */
package com.calnovel.mca.network.s2c;

import com.calnovel.mca.ClientProxy;
import com.calnovel.mca.MCA;
import com.calnovel.mca.network.HandleablePayload;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public record PlayerDataMessage(
        UUID uuid,
        CompoundTag nbt
) implements HandleablePayload {

    public static final CustomPacketPayload.Type<PlayerDataMessage> TYPE = new CustomPacketPayload.Type<>(MCA.locate("player_data"));
    /**
     * The UUID goes on the wire first, then the tag. Decoding reads them in the same order and
     * passes them to the copying constructor, so a null tag fails there too.
     */
    public static final StreamCodec<FriendlyByteBuf, PlayerDataMessage> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, PlayerDataMessage::uuid,
            ByteBufCodecs.COMPOUND_TAG, PlayerDataMessage::nbt,
            PlayerDataMessage::new
    );

    public PlayerDataMessage {
        nbt = nbt.copy();
    }

    public CompoundTag nbt() {
        return nbt.copy();
    }

    @Override
    public void handle(Player player) {
        ClientProxy.getNetworkHandler().handlePlayerDataMessage(this);
    }

    public CustomPacketPayload.Type<PlayerDataMessage> type() {
        return TYPE;
    }
}
