/*
 * Renders the speaker's family tree, together with the residents of its nearest village, as
 * numbered prompt text. currentFacts first gathers resident ids from the village record and from
 * living, non-hostile villagers inside its border, dropping dead, player or missing records. It
 * then walks parent, child, partner and late-spouse links breadth-first, numbering each reached
 * tree node in visit order. appendLinks prints each node's relations by those numbers, so links to
 * ids without a tree record vanish.
 */
package com.calnovel.mca.entity.ai.chatAI.modules;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.server.NativeSocial;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.calnovel.mca.server.world.data.Village;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;

public final class VillageFamilyModule {
    private VillageFamilyModule() {}

    public static String currentFacts(VillagerEntityMCA speaker) {
        if (!(speaker.level() instanceof ServerLevel world)) return "";
        var village = Village.findNearest(speaker);
        var ownFamily = speaker.getRelationships().getFamilyEntry();
        var tree = ownFamily.getRoot();
        var residents = new TreeSet<UUID>();
        // Without a nearby village, only the speaker's own relatives are listed and nobody is
        // marked as a living villager.
        village.ifPresent(current -> {
            current.getResidentsUUIDs().forEach(residents::add);
            // The search box is the village box widened by 48 horizontally and 4 vertically, but
            // isWithinBorder still filters; hostile MCA villagers are left out.
            for (var person : world.getEntitiesOfClass(Villager.class,
                AABB.of(current.getBox()).inflate(48, 4, 48), villager -> villager.isAlive() && current.isWithinBorder(villager)
                    && (!(villager instanceof VillagerEntityMCA mca) || !mca.isHostile()))) {
                if (!(person instanceof VillagerEntityMCA)) NativeSocial.name(person);
                // Residents are stored by the id of their tree record, so the removal pass below
                // can look each one up.
                residents.add(tree.getOrCreate(person).id());
            }
            // Keep only living, non-player records whose loaded entity (if any) is still alive
            residents.removeIf(residentId -> tree.getOrEmpty(residentId).filter(node ->
                !node.isPlayer() && !node.isDeceased()).isEmpty() || world.getEntity(residentId) instanceof LivingEntity entity && !entity.isAlive());
        });
        var nodes = new LinkedHashMap<UUID, FamilyTreeNode>();
        var pending = new ArrayDeque<UUID>();
        // The speaker is enqueued first and so gets #1, ahead of the residents.
        pending.add(ownFamily.id());
        pending.addAll(residents);
        while (!pending.isEmpty()) {
            var id = pending.removeFirst();
            // Duplicates and cycles, such as a partner linking back or shared parents, are skipped
            // here, so each node is visited once.
            if (nodes.containsKey(id)) continue;
            // Ids with no tree record are dropped silently and never numbered.
            tree.getOrEmpty(id).ifPresent(node -> {
                nodes.put(id, node);
                node.streamParents().forEach(pending::addLast); node.streamChildren().forEach(pending::addLast);
                tree.getOrEmpty(node.partner()).ifPresent(partner -> pending.addLast(partner.id()));
                tree.getOrEmpty(node.getWidowedPartner()).ifPresent(partner -> pending.addLast(partner.id()));
            });
        }
        var ids = new LinkedHashMap<UUID, Integer>();
        // Numbers follow visit order: the speaker, then residents in UUID order, then relatives as
        // they are reached. A speaker with two residents gives them #1, #2 and #3, and the
        // speaker's parent becomes #4 unless it is already a resident.
        nodes.keySet().forEach(id -> ids.put(id, ids.size() + 1));
        var facts = new StringBuilder("\nCurrent family records");
        village.ifPresent(current -> facts.append(" for ").append(current.getName()));
        facts.append(". #1 is you. Each number identifies one person, even when names match. ")
            .append("A missing link means no relationship is recorded. Use these links over older dialogue.\n");
        nodes.forEach((id, node) -> {
            // Line breaks in names are flattened so each person stays on one line.
            facts.append('#').append(ids.get(id)).append(' ').append(node.getName().replaceAll("\\R", " "));
            if (node.isDeceased()) facts.append(" (deceased)");
            else if (residents.contains(id)) facts.append(" (living villager in this village)");
            appendLinks(facts, ids, "parents", node.streamParents());
            appendLinks(facts, ids, "children", node.streamChildren());
            // The partner label includes the relationship state; a partner id without a numbered
            // record prints nothing.
            appendLinks(facts, ids, "partner (" + node.getRelationshipState() + ")", Stream.of(node.partner()));
            appendLinks(facts, ids, "late spouse", Stream.of(node.getWidowedPartner()));
            facts.append('\n');
        });
        return facts.toString();
    }

    private static void appendLinks(StringBuilder facts, Map<UUID, Integer> ids, String relationship, Stream<UUID> links) {
        // Only linked ids that received a number are printed; when none remain, the whole section
        // is omitted, so a node without parents shows no "parents" part.
        var references = links.filter(ids::containsKey).map(id -> "#" + ids.get(id)).collect(Collectors.joining(", "));
        if (!references.isEmpty()) facts.append(" | ").append(relationship).append(": ").append(references);
    }
}
