package com.calnovel.mca.network;

import com.calnovel.mca.MCA;
import com.calnovel.mca.network.c2s.DestinySetupMessage;
import com.calnovel.mca.network.c2s.DiscCordFinishedMessage;
import com.calnovel.mca.network.c2s.FamilyTreeUUIDLookup;
import com.calnovel.mca.network.c2s.FreePrisonerMessage;
import com.calnovel.mca.network.c2s.GetFamilyRequest;
import com.calnovel.mca.network.c2s.GetVillageRequest;
import com.calnovel.mca.network.c2s.GetVillagerRequest;
import com.calnovel.mca.network.c2s.InteractionCommandMessage;
import com.calnovel.mca.network.c2s.MedicalInsuranceRequest;
import com.calnovel.mca.network.c2s.VillagerEditorSyncRequest;
import com.calnovel.mca.network.c2s.VillagerReviverActionMessage;
import com.calnovel.mca.network.s2c.FamilyTreeUUIDResponse;
import com.calnovel.mca.network.s2c.GetFamilyResponse;
import com.calnovel.mca.network.s2c.GetVillageResponse;
import com.calnovel.mca.network.s2c.GetVillagerResponse;
import com.calnovel.mca.network.s2c.MedicalInsuranceResponse;
import com.calnovel.mca.network.s2c.OpenDestinyScreen;
import com.calnovel.mca.network.s2c.OpenGuiRequest;
import com.calnovel.mca.network.s2c.OpenNativeSocial;
import com.calnovel.mca.network.s2c.PlayerDataMessage;
import com.calnovel.mca.network.s2c.VillagerMessage;
import com.calnovel.mca.server.world.data.PlayerSaveData;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Registers the mod's payloads with their codecs and sends them. Client and server share one JVM
 * here, so a payload is delivered by encoding it to a buffer and decoding it again, as the wire
 * would, and the decoded copy is handled on the other side.
 */
public final class Network {
    /**
     * Keyed by payload id, so no two types can share an id. LinkedHashMap keeps the registration
     * order for getCodecs.
     */
    private static final Map<Identifier, StreamCodec<FriendlyByteBuf, ? extends CustomPacketPayload>> CODECS = new LinkedHashMap<>();

    static {
        // Client to server
        register(DiscCordFinishedMessage.TYPE, DiscCordFinishedMessage.STREAM_CODEC);
        register(FreePrisonerMessage.TYPE, FreePrisonerMessage.STREAM_CODEC);
        register(VillagerReviverActionMessage.TYPE, VillagerReviverActionMessage.STREAM_CODEC);
        register(FamilyTreeUUIDLookup.TYPE, FamilyTreeUUIDLookup.STREAM_CODEC);
        register(GetVillagerRequest.TYPE, GetVillagerRequest.STREAM_CODEC);
        register(GetVillageRequest.TYPE, GetVillageRequest.STREAM_CODEC);
        register(VillagerEditorSyncRequest.TYPE, VillagerEditorSyncRequest.STREAM_CODEC);
        register(DestinySetupMessage.TYPE, DestinySetupMessage.STREAM_CODEC);
        register(InteractionCommandMessage.TYPE, InteractionCommandMessage.STREAM_CODEC);
        register(GetFamilyRequest.TYPE, GetFamilyRequest.STREAM_CODEC);
        register(MedicalInsuranceRequest.TYPE, MedicalInsuranceRequest.STREAM_CODEC);
        // Server to client
        register(GetFamilyResponse.TYPE, GetFamilyResponse.STREAM_CODEC);
        register(GetVillagerResponse.TYPE, GetVillagerResponse.STREAM_CODEC);
        register(GetVillageResponse.TYPE, GetVillageResponse.STREAM_CODEC);
        register(FamilyTreeUUIDResponse.TYPE, FamilyTreeUUIDResponse.STREAM_CODEC);
        register(OpenNativeSocial.TYPE, OpenNativeSocial.STREAM_CODEC);
        register(PlayerDataMessage.TYPE, PlayerDataMessage.STREAM_CODEC);
        register(OpenGuiRequest.TYPE, OpenGuiRequest.STREAM_CODEC);
        register(VillagerMessage.TYPE, VillagerMessage.STREAM_CODEC);
        register(OpenDestinyScreen.TYPE, OpenDestinyScreen.STREAM_CODEC);
        register(MedicalInsuranceResponse.TYPE, MedicalInsuranceResponse.STREAM_CODEC);
    }

    private Network() {
    }

    /** Called at the mod's start; the payloads are registered when this class loads. */
    public static void init() {
        // Reading CODECS here has already run the static block, so by the time of this log every
        // payload is registered.
        MCA.LOGGER.info("Registered {} payload types", CODECS.size());
    }

    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<FriendlyByteBuf, T> codec) {
        // putIfAbsent leaves the first codec in place. The throw then stops class loading on a
        // duplicate id.
        if (CODECS.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalStateException("Payload registered twice: " + type.id());
        }
    }

    /** The ids of the registered payloads, in registration order. */
    public static Map<Identifier, StreamCodec<FriendlyByteBuf, ? extends CustomPacketPayload>> getCodecs() {
        // A read-only view, not a copy.
        return Collections.unmodifiableMap(CODECS);
    }

    /**
     * Sends a payload from this JVM's client to the server, which handles it at once for the
     * client's player. Without a connected client there is nobody to send as, so it is dropped.
     */
    public static void sendToServer(CustomPacketPayload payload) {
        // With no local connection there is no player to act as.
        Connection link = Connection.local().orElse(null);
        if (link == null) {
            MCA.LOGGER.warn("No connection to the server, dropped payload {}", payload.type().id());
            return;
        }
        // The decoded copy is handled, not the original. A field the codec does not write is lost
        // here just as it would be on the wire.
        if (transfer(payload) instanceof HandleablePayload handleable) {
            handleable.handleServer(link.getServerPlayer());
        }
    }

    /**
     * Sends a payload to a player: the player records the packet, and when a client plays that
     * player the client handles its decoded copy.
     */
    public static void sendToPlayer(CustomPacketPayload payload, ServerPlayer player) {
        // The round trip runs first, so an unregistered payload throws before anything is sent.
        CustomPacketPayload decoded = transfer(payload);
        // The original payload goes into the packet, while the decoded copy is what gets handled.
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
        Connection link = player.connection.getConnection();
        // With no connection or no client player, the packet is only recorded.
        Player client = link == null ? null : link.getClientPlayer();
        if (client != null && decoded instanceof HandleablePayload handleable) {
            handleable.handle(client);
        }
    }

    /**
     * A joining player learns every online player's MCA data (names, looks), and the others learn
     * the newcomer's; players without saved data are skipped.
     */
    public static void syncPlayerData(ServerPlayer joined) {
        // The newcomer's own data is read once, before the loop.
        CompoundTag own = PlayerSaveData.get(joined).getEntityData();
        for (ServerPlayer other : joined.level().getServer().getPlayerList().getPlayers()) {
            CompoundTag data = PlayerSaveData.get(other).getEntityData();
            // The online players include the newcomer, so the newcomer also receives its own data.
            if (!data.isEmpty()) sendToPlayer(new PlayerDataMessage(other.getUUID(), data), joined);
            // The newcomer is never sent its own data twice. Others get it only when it is
            // non-empty.
            if (other != joined && !own.isEmpty()) sendToPlayer(new PlayerDataMessage(joined.getUUID(), own), other);
        }
    }

    /** The payload as the receiving side reads it: written with its codec, then read back. */
    @SuppressWarnings("unchecked")
    private static CustomPacketPayload transfer(CustomPacketPayload payload) {
        // This unchecked cast holds because register pairs each id only with its own type's codec.
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) CODECS.get(payload.type().id());
        if (codec == null) {
            throw new IllegalArgumentException("Payload not registered: " + payload.type().id());
        }
        // A fresh buffer is used for every payload.
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encode(buf, payload);
        CustomPacketPayload decoded = codec.decode(buf);
        // Leftover bytes mean the decoder read less than the encoder wrote. This fails at once
        // instead of handling a partly read payload.
        if (buf.isReadable()) {
            throw new IllegalStateException(buf.readableBytes() + " bytes left after reading payload " + payload.type().id());
        }
        return decoded;
    }
}
