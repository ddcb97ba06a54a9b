/*
 * Server-to-client payload pairing an int with a compound tag, handed whole to the client network
 * handler's native-social method. Unlike the other responses, it stores and returns the tag as
 * given, without copying.
 */
package com.calnovel.mca.network.s2c;

import com.calnovel.mca.ClientProxy;
import com.calnovel.mca.MCA;
import com.calnovel.mca.network.HandleablePayload;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public record OpenNativeSocial(
        int entity,
        CompoundTag data
) implements HandleablePayload {

    public static final CustomPacketPayload.Type<OpenNativeSocial> TYPE = new CustomPacketPayload.Type<>(MCA.locate("open_native_social"));
    /**
     * Writes the int first and the tag second, and decoding reads them in that order. Reordering
     * these pairs changes the wire format for both sides.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenNativeSocial> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, OpenNativeSocial::entity,
            ByteBufCodecs.COMPOUND_TAG, OpenNativeSocial::data,
            OpenNativeSocial::new
    );

    public CustomPacketPayload.Type<OpenNativeSocial> type() {
        return TYPE;
    }

    @Override
    public void handle(Player player) {
        ClientProxy.getNetworkHandler().handleNativeSocial(this);
    }

}
