/*
 * Answers a client's name search over the family tree. The handler streams every node of the
 * level's tree, drops players, drops the living when only deceased nodes are wanted, and keeps
 * names containing the trimmed, lower-cased search. Each kept node becomes a row with its own
 * name, the names of both parents and its revival whitelist flag. The rows are sorted and sent
 * back in one FamilyTreeUUIDResponse; the parent names come from the nameOf helper, looking in the
 * same tree.
 */
package com.calnovel.mca.network.c2s;

import com.calnovel.mca.MCA;
import com.calnovel.mca.network.FamilyTreeSearchEntry;
import com.calnovel.mca.network.HandleablePayload;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.s2c.FamilyTreeUUIDResponse;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.FamilyTreeNode;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client-to-server search of the family tree by name; the server answers with the matching
 * villagers (never players), only deceased ones when asked.
 */
public record FamilyTreeUUIDLookup(String search, boolean deceasedOnly) implements HandleablePayload {
    public static final CustomPacketPayload.Type<FamilyTreeUUIDLookup> TYPE = new CustomPacketPayload.Type<>(MCA.locate("family_tree_uuid_lookup"));
    /**
     * The fields are written and read in this order, string then boolean, so the client must
     * encode them the same way.
     */
    public static final StreamCodec<FriendlyByteBuf, FamilyTreeUUIDLookup> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, FamilyTreeUUIDLookup::search,
            ByteBufCodecs.BOOL, FamilyTreeUUIDLookup::deceasedOnly,
            FamilyTreeUUIDLookup::new);

    @Override
    public CustomPacketPayload.Type<FamilyTreeUUIDLookup> type() {
        return TYPE;
    }

    @Override
    public void handleServer(ServerPlayer player) {
        FamilyTree tree = FamilyTree.get(player.level());
        // A blank search lists everyone; otherwise the name must contain it, ignoring case.
        String needle = search.trim().toLowerCase(Locale.ROOT);
        // For example, a search of " Ann " becomes "ann" and matches both "Joanna" and "ANNIE";
        // sorting ignores case, so "annie" still comes before "Bob".
        List<FamilyTreeSearchEntry> found = tree.getAllEntries()
                .filter(node -> !node.isPlayer())
                .filter(node -> !deceasedOnly || node.isDeceased())
                .filter(node -> needle.isEmpty() || node.getName().toLowerCase(Locale.ROOT).contains(needle))
                .map(node -> new FamilyTreeSearchEntry(node.id(), node.getName(), nameOf(tree, node.father()),
                        nameOf(tree, node.mother()), node.isRevivalWhitelisted()))
                .sorted(Comparator.comparing(FamilyTreeSearchEntry::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
        Network.sendToPlayer(new FamilyTreeUUIDResponse(found), player);
    }

    /** The name of a parent, or empty when the parent is unknown. */
    private static String nameOf(FamilyTree tree, UUID id) {
        // A parent id with no node in this tree gives an empty string, so the row still has both
        // parent fields.
        return tree.getOrEmpty(id).map(FamilyTreeNode::getName).orElse("");
    }
}
