/*
 * Client request to release an inmate from a village prison. The server looks up the village by
 * id, requires the player to be within 128 blocks of its border, and requires either cheat
 * permission or at least mayor rank. It then asks GolemPolice to free the inmate, shows an
 * action-bar message if that fails, and finally runs GetVillageRequest's server handling for the
 * same player.
 */
package com.calnovel.mca.network.c2s;

import com.calnovel.mca.MCA;
import com.calnovel.mca.network.HandleablePayload;
import com.calnovel.mca.resources.Rank;
import com.calnovel.mca.resources.Tasks;
import com.calnovel.mca.server.GolemPolice;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;
import com.calnovel.mca.util.McaPermissions;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record FreePrisonerMessage(int villageId, UUID inmate) implements HandleablePayload {
    public static final CustomPacketPayload.Type<FreePrisonerMessage> TYPE = new CustomPacketPayload.Type<>(MCA.locate("free_prisoner"));
    /**
     * The wire format is the int village id followed by the inmate UUID, decoded in that order.
     */
    public static final StreamCodec<FriendlyByteBuf, FreePrisonerMessage> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, FreePrisonerMessage::villageId,
            UUIDUtil.STREAM_CODEC, FreePrisonerMessage::inmate,
            FreePrisonerMessage::new);

    @Override
    public CustomPacketPayload.Type<FreePrisonerMessage> type() {
        return TYPE;
    }

    @Override
    public void handleServer(ServerPlayer player) {
        // An unknown id gives an empty Optional, so the request is dropped silently.
        Village village = VillageManager.get(player.level()).getOrEmpty(villageId).orElse(null);
        if (village == null || !village.isWithinBorder(player.blockPosition(), 128)) {
            return;
        }

        // Cheat permission skips the rank check, so a rank below mayor is refused only for players
        // without it.
        if (!McaPermissions.cheats(player) && !Tasks.getRank(village, player).isAtLeast(Rank.MAYOR)) {
            return;
        }

        if (!GolemPolice.free(player.level(), village, inmate)) {
            // The true flag sends the text as an overlay instead of a chat line.
            player.sendSystemMessage(Component.translatable("gui.blueprint.prison.no_exit"), true);
        }

        // This also runs after a failed release, so the client gets the same follow-up on both
        // outcomes.
        new GetVillageRequest().handleServer(player);
    }
}
