/*
 * Server-to-client payload carrying one compound tag, passed whole to the client network handler's
 * family-data method. The stored tag is never exposed: the constructor copies what it receives,
 * and each accessor hands out a fresh copy.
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

public record GetFamilyResponse(
        CompoundTag nbt
) implements HandleablePayload {
    public static final CustomPacketPayload.Type<GetFamilyResponse> TYPE = new CustomPacketPayload.Type<>(MCA.locate("get_family_response"));
    /**
     * Encoding reads through nbt(), so the tag written is a copy. Decoding rebuilds the record
     * through the copying constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, GetFamilyResponse> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG, GetFamilyResponse::nbt,
            GetFamilyResponse::new
    );

    /**
     * A null tag fails here with a NullPointerException, because copy() is called on it, so
     * senders must supply a tag.
     */
    public GetFamilyResponse {
        // Perform defensive copy
        nbt = nbt.copy();
    }

    public CompoundTag nbt() {
        return nbt.copy();
    }

    /**
     * Returns the same kind of fresh copy as nbt(), so edits made by the caller never reach the
     * payload.
     */
    public CompoundTag getData() {
        return nbt();
    }

    @Override
    public void handle(Player player) {
        ClientProxy.getNetworkHandler().handleFamilyDataResponse(this);
    }

    public CustomPacketPayload.Type<GetFamilyResponse> type() {
        return TYPE;
    }
}
