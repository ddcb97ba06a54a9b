package com.calnovel.mca.network.c2s;

import com.calnovel.mca.MCA;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.network.HandleablePayload;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.s2c.GetVillagerResponse;
import com.calnovel.mca.registry.ItemsMCA;
import com.calnovel.mca.server.NativeSocial;
import com.calnovel.mca.util.McaPermissions;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Client-to-server edit from the villager editor. The command {@code "sync"} applies an editor
 * patch, {@code "profession"} sets the profession named in the data. Other mobs are edited
 * through NativeSocial whatever the command.
 */
public record VillagerEditorSyncRequest(String command, UUID villager, CompoundTag data) implements HandleablePayload {
    public static final CustomPacketPayload.Type<VillagerEditorSyncRequest> TYPE = new CustomPacketPayload.Type<>(MCA.locate("villager_editor_sync_request"));
    /**
     * Fields travel in this order: command, UUID, data tag.
     */
    public static final StreamCodec<FriendlyByteBuf, VillagerEditorSyncRequest> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, VillagerEditorSyncRequest::command,
            UUIDUtil.STREAM_CODEC, VillagerEditorSyncRequest::villager,
            ByteBufCodecs.COMPOUND_TAG, VillagerEditorSyncRequest::data,
            VillagerEditorSyncRequest::new);

    /** Entity data keys the editor may change; everything else stays as the server has it. */
    private static final Set<String> EDITABLE = Set.of("CustomName", "Age");
    /** Keys of the mod's data the editor may change: looks, names, genes, traits and tastes. */
    private static final Set<String> EDITABLE_MCA = Set.of("FirstName", "LastName", "SurnameDisabled", "Skin", "Clothes",
            "ClassicSkin", "Hair", "HairStyle", "AgeState", "SkinColor", "HairColor", "EyeColor", "EyeColorLeft",
            "ClothingLocked", "layeredHair", "accessories", "genetics", "traits", "favoriteFood", "favoriteColor", "leftHanded");

    @Override
    public CustomPacketPayload.Type<VillagerEditorSyncRequest> type() {
        return TYPE;
    }

    @Override
    public void handleServer(ServerPlayer player) {
        Entity entity = player.level().getEntity(villager);
        if (entity == null) {
            return;
        }
        // Entities that are not VillagerLike go to NativeSocial with the raw data. The command is
        // ignored, and no state is sent back from here.
        if (!(entity instanceof VillagerLike<?>)) {
            NativeSocial.edit(player, entity, data);
            return;
        }
        // A VillagerLike that is not a VillagerEntityMCA, or an edit without permission, is
        // dropped silently.
        if (!(entity instanceof VillagerEntityMCA person) || !canEdit(player, person)) {
            return;
        }
        switch (command) {
            case "sync" -> {
                // The patch is laid over a fresh server snapshot, so keys outside the allowed sets
                // keep their server values. If the snapshot fails, nothing is applied.
                CompoundTag current = GetVillagerRequest.getVillagerData(person);
                if (current != null) {
                    person.syncFromEditor(mergeAllowedEditorPatch(current, data));
                }
            }
            // A missing key, an unparsable id or an unregistered profession changes nothing, but
            // the state is still sent back.
            case "profession" -> data.getString("profession")
                    .map(Identifier::tryParse)
                    .flatMap(BuiltInRegistries.VILLAGER_PROFESSION::get)
                    .ifPresent(holder -> person.setProfession(holder.value()));
            default -> {
                MCA.LOGGER.warn("Unknown villager editor command {}", command);
                // This return skips sending the state back, since nothing was applied.
                return;
            }
        }
        // Sends the accepted state back so the editor shows what the server kept.
        CompoundTag fresh = GetVillagerRequest.getVillagerData(person);
        if (fresh != null) {
            Network.sendToPlayer(new GetVillagerResponse(fresh), player);
        }
    }

    /** Editing needs the editor item in either hand within 8 blocks, or cheats. */
    private static boolean canEdit(ServerPlayer player, VillagerEntityMCA person) {
        if (!person.isAlive()) {
            return false;
        }
        // Cheats skip the distance and item checks, but not the alive check above.
        if (McaPermissions.cheats(player)) {
            return true;
        }
        // 64.0 is 8 squared, compared against the squared distance.
        return player.distanceToSqr(person) <= 64.0
                && (player.getMainHandItem().is(ItemsMCA.VILLAGER_EDITOR) || player.getOffhandItem().is(ItemsMCA.VILLAGER_EDITOR));
    }

    /**
     * A copy of the server's data with the editable keys of the patch laid over it: the custom
     * name and age, and the editable keys of MCAData. The inputs are left unchanged.
     */
    public static CompoundTag mergeAllowedEditorPatch(CompoundTag server, CompoundTag patch) {
        CompoundTag merged = server.copy();
        for (String key : patch.keySet()) {
            if (EDITABLE.contains(key)) {
                // Each value is copied, so later changes to the patch cannot reach the merged tag.
                merged.put(key, patch.get(key).copy());
            }
        }
        // A missing or empty MCAData in the patch leaves the server's MCAData as it is.
        CompoundTag patchMca = patch.getCompoundOrEmpty("MCAData");
        if (!patchMca.isEmpty()) {
            // When the server data has no MCAData, the allowed patch keys start from an empty
            // compound.
            CompoundTag mca = merged.getCompoundOrEmpty("MCAData").copy();
            for (String key : patchMca.keySet()) {
                if (EDITABLE_MCA.contains(key)) {
                    // A key's whole value is replaced, so "genetics" from the patch replaces the
                    // server's genetics rather than merging field by field.
                    mca.put(key, patchMca.get(key).copy());
                }
            }
            merged.put("MCAData", mca);
        }
        return merged;
    }
}
