package com.calnovel.mca.network.c2s;

import com.calnovel.mca.MCA;
import com.calnovel.mca.network.HandleablePayload;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.s2c.GetVillageResponse;
import com.calnovel.mca.resources.Tasks;
import com.calnovel.mca.server.GolemPolice;
import com.calnovel.mca.server.world.data.Building;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client-to-server request for the data of the village the player stands in (its border widened
 * by 128, as for freeing prisoners), answered with {@link GetVillageResponse}.
 */
public record GetVillageRequest() implements HandleablePayload {
    public static final CustomPacketPayload.Type<GetVillageRequest> TYPE = new CustomPacketPayload.Type<>(MCA.locate("get_village_request"));
    /**
     * No fields: nothing is written, and every decode gives the same empty request.
     */
    public static final StreamCodec<FriendlyByteBuf, GetVillageRequest> STREAM_CODEC = StreamCodec.unit(new GetVillageRequest());

    @Override
    public CustomPacketPayload.Type<GetVillageRequest> type() {
        return TYPE;
    }

    @Override
    public void handleServer(ServerPlayer player) {
        // Without a village nearby the answer is an empty tag, so the client can close its view.
        CompoundTag data = VillageManager.get(player.level()).findNearestVillage(player.blockPosition(), 128)
                .map(village -> villageData(village, player))
                .orElseGet(CompoundTag::new);
        Network.sendToPlayer(new GetVillageResponse(data), player);
    }

    /** What the village screen shows: identity, the player's standing, buildings, claimed player beds and the prison's inmates. */
    private static CompoundTag villageData(Village village, ServerPlayer player) {
        // These keys are what the client reads, so renaming one here breaks the screen.
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", village.getId());
        tag.putString("name", village.getName());
        // Positions are packed with BlockPos.asLong, and the client has to unpack them the same
        // way.
        tag.putLong("center", village.getCenter().asLong());
        tag.putInt("population", village.getPopulation());
        tag.putInt("reputation", village.getReputation(player));
        // This sends the enum constant's name, so renaming a rank constant changes what the client
        // receives.
        tag.putString("rank", Tasks.getRank(village, player).name());
        ListTag buildings = new ListTag();
        for (Building building : village.getBuildings().values()) {
            CompoundTag entry = new CompoundTag();
            // The building type also goes by its enum name.
            entry.putString("type", building.getBuildingType().name());
            entry.putLong("center", building.getCenter().asLong());
            buildings.add(entry);
        }
        tag.put("buildings", buildings);
        CompoundTag playerHomes = new CompoundTag();
        // Tag keys must be strings, so each bed is keyed by its String.valueOf form, and the
        // client has to parse that same form back.
        village.getPlayerHomes().forEach((bed, owners) -> playerHomes.putString(String.valueOf(bed), owners));
        tag.put("playerHomes", playerHomes);
        // The inmates are looked up in the village's own world.
        tag.put("inmates", GolemPolice.inmates(village.getWorld(), village));
        return tag;
    }
}
