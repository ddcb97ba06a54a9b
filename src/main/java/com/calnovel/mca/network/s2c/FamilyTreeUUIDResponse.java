/*
 * Carries the search rows from the server to the client. The codec writes the list's length, then
 * each row through the row's own codec, and reads the rows back in the same order. On arrival, the
 * whole record goes to the client network handler.
 */
package com.calnovel.mca.network.s2c;

import com.calnovel.mca.ClientProxy;
import com.calnovel.mca.MCA;
import com.calnovel.mca.network.FamilyTreeSearchEntry;
import com.calnovel.mca.network.HandleablePayload;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/** Server-to-client answer to a family tree search: the matching rows, sorted by name. */
public record FamilyTreeUUIDResponse(List<FamilyTreeSearchEntry> list) implements HandleablePayload {
    public static final CustomPacketPayload.Type<FamilyTreeUUIDResponse> TYPE = new CustomPacketPayload.Type<>(MCA.locate("family_tree_uuid_response"));
    public static final StreamCodec<FriendlyByteBuf, FamilyTreeUUIDResponse> STREAM_CODEC = StreamCodec.of(
            (buf, value) -> buf.writeCollection(value.list(), FamilyTreeSearchEntry.STREAM_CODEC::encode),
            buf -> new FamilyTreeUUIDResponse(buf.readList(FamilyTreeSearchEntry.STREAM_CODEC::decode)));

    public FamilyTreeUUIDResponse {
        // List.copyOf makes the stored list unmodifiable, and it throws if the list or any row is
        // null.
        list = List.copyOf(list);
    }

    @Override
    public CustomPacketPayload.Type<FamilyTreeUUIDResponse> type() {
        return TYPE;
    }

    @Override
    public void handle(Player player) {
        ClientProxy.getNetworkHandler().handleFamilyTreeUUIDResponse(this);
    }
}
