package com.calnovel.mca.network.c2s;

import com.calnovel.mca.MCA;
import com.calnovel.mca.network.HandleablePayload;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.s2c.MedicalInsuranceResponse;
import com.calnovel.mca.server.MedicalInsurance;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client-to-server request for the player's medical insurance: the cover in the nearest village
 * (none, suspended or active) is shown above the hotbar, and every covering cleric comes back in
 * a {@link MedicalInsuranceResponse}.
 */
public record MedicalInsuranceRequest() implements HandleablePayload {
    public static final CustomPacketPayload.Type<MedicalInsuranceRequest> TYPE = new CustomPacketPayload.Type<>(MCA.locate("medical_insurance_request"));
    /**
     * No fields, so nothing is written.
     */
    public static final StreamCodec<FriendlyByteBuf, MedicalInsuranceRequest> STREAM_CODEC = StreamCodec.unit(new MedicalInsuranceRequest());

    @Override
    public CustomPacketPayload.Type<MedicalInsuranceRequest> type() {
        return TYPE;
    }

    @Override
    public void handleServer(ServerPlayer player) {
        // The status becomes the end of the translation key "mca.insurance.<status>", so every
        // status value needs a language entry.
        player.sendOverlayMessage(Component.translatable("mca.insurance." + MedicalInsurance.status(player)));
        CompoundTag data = new CompoundTag();
        // "Policies" is the key the client reads the covering clerics from.
        data.put("Policies", MedicalInsurance.details(player));
        Network.sendToPlayer(new MedicalInsuranceResponse(data), player);
    }
}
