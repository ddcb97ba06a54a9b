/*
 * Sends back the names of one entity's close family, looked up by the entity's network id in the
 * requester's own level. The handler finds the entity's tree node by UUID and turns the father,
 * mother and partner ids into names. Unknown ids are skipped through the name and put helpers, and
 * the children's known names are joined into one string. An entity that is not in the level gets
 * no reply at all, while one without a tree node gets an empty tag.
 */
package com.calnovel.mca.network.c2s;

import com.calnovel.mca.MCA;
import com.calnovel.mca.network.HandleablePayload;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.s2c.GetFamilyResponse;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.FamilyTreeNode;

import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * The interact screen asks for the family of the entity with that network id; the server answers
 * with {@link GetFamilyResponse}: the names of father, mother, spouse and children (keys left out
 * when unknown).
 */
public record GetFamilyRequest(int villager) implements HandleablePayload {
    public static final CustomPacketPayload.Type<GetFamilyRequest> TYPE = new CustomPacketPayload.Type<>(MCA.locate("get_family_request"));
    public static final StreamCodec<FriendlyByteBuf, GetFamilyRequest> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, GetFamilyRequest::villager,
            GetFamilyRequest::new);

    @Override
    public CustomPacketPayload.Type<GetFamilyRequest> type() {
        return TYPE;
    }

    @Override
    public void handleServer(ServerPlayer player) {
        Entity entity = player.level().getEntity(villager);
        // The network id is resolved only in the player's current level, so an entity elsewhere is
        // not found and nothing is sent.
        if (entity == null) {
            return;
        }
        FamilyTree tree = FamilyTree.get(player.level());
        CompoundTag data = new CompoundTag();
        tree.getOrEmpty(entity.getUUID()).ifPresent(node -> {
            put(data, "father", tree, node.father());
            put(data, "mother", tree, node.mother());
            put(data, "spouse", tree, node.partner());
            // Children whose names are unknown are dropped before joining; for example, Ann, an
            // unknown child and Bob give "Ann, Bob" with no empty item between commas.
            String children = node.streamChildren().map(child -> name(tree, child)).filter(n -> !n.isEmpty()).collect(Collectors.joining(", "));
            if (!children.isEmpty()) data.putString("children", children);
        });
        Network.sendToPlayer(new GetFamilyResponse(data), player);
    }

    private static void put(CompoundTag data, String key, FamilyTree tree, UUID id) {
        String name = name(tree, id);
        // An unknown relative leaves its key out instead of storing an empty name.
        if (!name.isEmpty()) data.putString(key, name);
    }

    private static String name(FamilyTree tree, UUID id) {
        // A null id, as for a missing parent or partner, gives an empty string without a lookup,
        // and so does an id with no node in the tree.
        return id == null ? "" : tree.getOrEmpty(id).map(FamilyTreeNode::getName).orElse("");
    }
}
