package com.calnovel.mca.network.c2s;

import com.calnovel.mca.MCA;
import com.calnovel.mca.entity.FamilyNames;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.network.HandleablePayload;
import com.calnovel.mca.server.FirstJoinSetup;
import com.calnovel.mca.server.world.data.PlayerSaveData;
import com.calnovel.mca.util.NbtHelper;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client-to-server: the destiny (first-join) screen opened, or was finished with the chosen name and
 * gender. While it is open the player is held unharmed; once finished, a tag on the player keeps
 * later joins from starting it.
 */
public record DestinySetupMessage(boolean finished, String name, int gender) implements HandleablePayload {
    public static final CustomPacketPayload.Type<DestinySetupMessage> TYPE = new CustomPacketPayload.Type<>(MCA.locate("destiny_setup"));
    /**
     * Fields travel in this order: finished, name, gender. The gender goes as a var-int id and is
     * read back through Gender.byId.
     */
    public static final StreamCodec<FriendlyByteBuf, DestinySetupMessage> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, DestinySetupMessage::finished, ByteBufCodecs.STRING_UTF8, DestinySetupMessage::name,
            ByteBufCodecs.VAR_INT, DestinySetupMessage::gender, DestinySetupMessage::new);

    public static final String DONE_TAG = "mca_destiny_done";

    @Override
    public CustomPacketPayload.Type<DestinySetupMessage> type() {
        return TYPE;
    }

    @Override
    public void handleServer(ServerPlayer player) {
        if (finished) {
            // The tag is added before anything else, so any later "opened" message from this
            // player no longer starts the setup.
            player.addTag(DONE_TAG);
            FirstJoinSetup.finish(player);
            // The chosen gender goes into the saved genes and the tree; the name is stored as a
            // surname change stores it, and sent to every player with the gender.
            PlayerSaveData data = PlayerSaveData.get(player);
            // Both compounds are created when missing, so even a fresh save ends up with
            // MCAData.genetics.gender.
            NbtHelper.getOrCreateCompound(NbtHelper.getOrCreateCompound(data.getEntityData(), "MCAData"), "genetics").putInt("gender", gender);
            data.getFamilyEntry().setGender(Gender.byId(gender));
            // The player's current last name is passed back in, so only the chosen name changes.
            FamilyNames.setName(player, name, FamilyNames.lastName(player));
        } else if (!player.entityTags().contains(DONE_TAG)) {
            // Once the tag is set, an "opened" message does nothing, so a rejoining player is
            // never held again.
            FirstJoinSetup.begin(player);
        }
    }
}
