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

/**
 * Server-to-client village data (id, name, center, population, the player's reputation and rank,
 * buildings, prison inmates); an empty tag when the player is near no village.
 */
public record GetVillageResponse(CompoundTag data) implements HandleablePayload {
    public static final CustomPacketPayload.Type<GetVillageResponse> TYPE = new CustomPacketPayload.Type<>(MCA.locate("get_village_response"));
    /**
     * The whole tag travels as one compound; both sides must use this codec.
     */
    public static final StreamCodec<FriendlyByteBuf, GetVillageResponse> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG, GetVillageResponse::data,
            GetVillageResponse::new);

    public GetVillageResponse {
        // The record keeps its own copy, so later changes to the caller's tag never reach the
        // payload.
        data = data.copy();
    }

    /** A fresh copy on each call, so the handler cannot change the payload. */
    @Override
    public CompoundTag data() {
        return data.copy();
    }

    @Override
    public CustomPacketPayload.Type<GetVillageResponse> type() {
        return TYPE;
    }

    @Override
    public void handle(Player player) {
        // Handed to the client network handler; it works from the payload alone, not from the
        // player.
        ClientProxy.getNetworkHandler().handleVillageDataResponse(this);
    }
}
