/*
 * Server-to-client payload that wraps one compound tag and passes itself to the client network
 * handler's villager-data method. The tag is copied on the way in and on every read, so no holder
 * of the record can change what another holder sees.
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

public record GetVillagerResponse(
        CompoundTag data
) implements HandleablePayload {

    public static final CustomPacketPayload.Type<GetVillagerResponse> TYPE = new CustomPacketPayload.Type<>(MCA.locate("get_villager_response"));
    /**
     * Encoding reads through data(), which copies, and decoding rebuilds the record through the
     * copying constructor. A round trip therefore never shares a tag instance with the sender.
     */
    public static final StreamCodec<FriendlyByteBuf, GetVillagerResponse> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG, GetVillagerResponse::data,
            GetVillagerResponse::new
    );

    public GetVillagerResponse {
        // Perform defensive copy
        data = data.copy();
    }

    public CompoundTag data() {
        return data.copy();
    }

    public CompoundTag getData() {
        return data();
    }

    @Override
    public void handle(Player player) {
        ClientProxy.getNetworkHandler().handleVillagerDataResponse(this);
    }

    public CustomPacketPayload.Type<GetVillagerResponse> type() {
        return TYPE;
    }
}
