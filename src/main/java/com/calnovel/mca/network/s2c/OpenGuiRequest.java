/*
 * Tells the client which screen action to take for an entity. The action travels as its enum
 * ordinal and the entity as its integer network id. The client network handler receives the whole
 * payload and resolves the id on its side.
 */
package com.calnovel.mca.network.s2c;

import com.calnovel.mca.ClientProxy;
import com.calnovel.mca.MCA;
import com.calnovel.mca.network.HandleablePayload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Server-to-client order about the screen of an entity (by its network id): closing it, or opening a person's. */
public record OpenGuiRequest(Type gui, int villager) implements HandleablePayload {
    public static final CustomPacketPayload.Type<OpenGuiRequest> TYPE = new CustomPacketPayload.Type<>(MCA.locate("open_gui_request"));
    /**
     * Encodes the action by ordinal, so CLOSE is 0 and INTERACT is 1; reordering or inserting
     * constants changes what values already encoded mean on the other side.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenGuiRequest> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.idMapper(i -> Type.values()[i], Enum::ordinal), OpenGuiRequest::gui,
            ByteBufCodecs.INT, OpenGuiRequest::villager,
            OpenGuiRequest::new);

    public OpenGuiRequest(Type gui, Entity entity) {
        this(gui, entity.getId());
    }

    @Override
    public CustomPacketPayload.Type<OpenGuiRequest> type() {
        return TYPE;
    }

    @Override
    public void handle(Player player) {
        ClientProxy.getNetworkHandler().handleOpenGuiRequest(this);
    }

    public enum Type {
        CLOSE,
        INTERACT
    }
}
