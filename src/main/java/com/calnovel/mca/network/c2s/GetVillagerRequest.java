package com.calnovel.mca.network.c2s;

import com.calnovel.mca.MCA;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.network.HandleablePayload;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.s2c.GetVillagerResponse;
import com.calnovel.mca.server.NativeSocial;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.storage.TagValueOutput;

/** Client-to-server request for a villager's data, answered with {@link GetVillagerResponse}. */
public record GetVillagerRequest(UUID villager) implements HandleablePayload {
    public static final CustomPacketPayload.Type<GetVillagerRequest> TYPE = new CustomPacketPayload.Type<>(MCA.locate("get_villager_request"));
    /**
     * Unlike the interact messages, this one carries the UUID, and it is still only looked up in
     * the player's level.
     */
    public static final StreamCodec<FriendlyByteBuf, GetVillagerRequest> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, GetVillagerRequest::villager,
            GetVillagerRequest::new);

    @Override
    public CustomPacketPayload.Type<GetVillagerRequest> type() {
        return TYPE;
    }

    @Override
    public void handleServer(ServerPlayer player) {
        // Only entities in the player's own level are answered. Other mobs go through NativeSocial,
        // which also checks the editor item and the distance.
        Entity entity = player.level().getEntity(villager);
        // The data stays null for other entities and for mobs the editor does not support, and
        // those get no reply.
        CompoundTag data = null;
        if (entity instanceof VillagerEntityMCA person) {
            data = getVillagerData(person);
        } else if (entity instanceof Mob mob && NativeSocial.supportsEditor(mob)) {
            data = NativeSocial.editorData(player, mob);
        }
        if (data != null) {
            Network.sendToPlayer(new GetVillagerResponse(data), player);
        }
    }

    /**
     * The villager's full saved data (without the type id): vanilla fields, CustomName, Age and
     * the mod's MCAData. Null when it cannot be saved.
     */
    public static CompoundTag getVillagerData(VillagerEntityMCA villager) {
        if (villager == null) {
            return null;
        }
        try {
            // Save problems are discarded rather than reported. The registry access is needed to
            // write registry-based fields.
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, villager.registryAccess());
            // The entity type id is left out, so the tag cannot respawn an entity by itself.
            villager.saveWithoutId(output);
            return output.buildResult();
        } catch (RuntimeException e) {
            MCA.LOGGER.warn("Could not save villager data of {}", villager.getUUID(), e);
            return null;
        }
    }
}
