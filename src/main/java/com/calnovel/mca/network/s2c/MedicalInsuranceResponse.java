/*
 * Carries one compound tag from server to client and hands the whole payload to the client network
 * handler, which reads the policies from it. The codec writes and reads the tag as a single
 * compound, so the record's one component is the entire wire format.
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

/** Server-to-client medical insurance: the "Policies" list of covering clerics, shown in a screen. */
public record MedicalInsuranceResponse(CompoundTag data) implements HandleablePayload {
    public static final CustomPacketPayload.Type<MedicalInsuranceResponse> TYPE = new CustomPacketPayload.Type<>(MCA.locate("medical_insurance_response"));
    public static final StreamCodec<FriendlyByteBuf, MedicalInsuranceResponse> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG, MedicalInsuranceResponse::data,
            MedicalInsuranceResponse::new);

    @Override
    public CustomPacketPayload.Type<MedicalInsuranceResponse> type() {
        return TYPE;
    }

    @Override
    public void handle(Player player) {
        // The player argument is not used; the client handler receives this payload itself.
        ClientProxy.getNetworkHandler().handleMedicalInsuranceResponse(this);
    }
}
