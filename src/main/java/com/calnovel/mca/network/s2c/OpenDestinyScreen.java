/*
 * A payload with no content: the unit codec writes nothing and decodes to a single shared
 * instance, and handling it starts the client's destiny setup.
 */
package com.calnovel.mca.network.s2c;

import com.calnovel.mca.MCA;
import com.calnovel.mca.MCAClient;
import com.calnovel.mca.network.HandleablePayload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/** Server-to-client order, on a player's first join: start the destiny (first-join) setup. */
public record OpenDestinyScreen() implements HandleablePayload {
    public static final CustomPacketPayload.Type<OpenDestinyScreen> TYPE = new CustomPacketPayload.Type<>(MCA.locate("open_destiny_screen"));
    public static final StreamCodec<FriendlyByteBuf, OpenDestinyScreen> STREAM_CODEC = StreamCodec.unit(new OpenDestinyScreen());

    @Override
    public CustomPacketPayload.Type<OpenDestinyScreen> type() {
        return TYPE;
    }

    @Override
    public void handle(Player player) {
        // The player argument is unused; the setup state lives in the client's destiny manager.
        MCAClient.getDestinyManager().beginSetup();
    }
}
