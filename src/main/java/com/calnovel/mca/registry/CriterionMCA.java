package com.calnovel.mca.registry;

import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.FamilyTreeNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The mod's advancement triggers. The game's advancement files are not part of the stand-in, so
 * each trigger keeps what it granted per player (by UUID) and announces a new grant to the player
 * as the game does.
 */
public final class CriterionMCA {
    /** Family size: counts the player's children and grandchildren in the family tree. */
    public static final FamilyTrigger FAMILY = new FamilyTrigger();
    /** Named events, e.g. hostile_mob_squasher; each is granted once per player. */
    public static final GenericEventTrigger GENERIC_EVENT = new GenericEventTrigger();

    private CriterionMCA() {
    }

    /** Creates the triggers; called once at the mod's start. */
    public static void init() {
    }

    /**
     * Sent only to that player, in the game's advancement chat line, with the title key
     * advancement.mca.<name>.title.
     */
    private static void announce(ServerPlayer player, String advancement) {
        player.sendSystemMessage(Component.translatable("chat.type.advancement.task", player.getDisplayName(),
                Component.translatable("advancement.mca." + advancement + ".title")));
    }

    public static final class GenericEventTrigger {
        /**
         * Held in memory only; nothing here saves it.
         */
        private final Map<UUID, Set<String>> granted = new HashMap<>();

        private GenericEventTrigger() {
        }

        /** Grants the event's advancement to the player; true when it was new. */
        public synchronized boolean trigger(ServerPlayer player, String event) {
            // add is false for a repeat, so each player hears about each event once.
            if (!granted.computeIfAbsent(player.getUUID(), id -> new HashSet<>()).add(event)) {
                return false;
            }
            announce(player, event);
            return true;
        }

        public synchronized boolean hasEvent(ServerPlayer player, String event) {
            // A player never triggered reads as having no events, and no entry is created.
            return granted.getOrDefault(player.getUUID(), Set.of()).contains(event);
        }
    }

    public static final class FamilyTrigger {
        /**
         * Per player, from the last trigger: index 0 is children, index 1 is grandchildren.
         */
        private final Map<UUID, int[]> counts = new HashMap<>();

        private FamilyTrigger() {
        }

        /**
         * Counts the player's children and grandchildren in the family tree of the player's
         * level and records them; the family advancement is granted for the first child.
         */
        public synchronized void trigger(ServerPlayer player) {
            FamilyTree tree = FamilyTree.get(player.level());
            FamilyTreeNode node = tree.getOrCreate(player);
            int children = (int) node.streamChildren().count();
            // Each child's node, if it exists, then its children. distinct makes a grandchild
            // reachable through two of the player's children count once.
            int grandchildren = (int) node.streamChildren()
                    .flatMap(child -> tree.getOrEmpty(child).stream())
                    .flatMap(FamilyTreeNode::streamChildren)
                    .distinct().count();
            // put returns the earlier counts, or null on the first trigger.
            int[] previous = counts.put(player.getUUID(), new int[]{children, grandchildren});
            // Announced when the count goes from none, or no record, to some. If it falls back to
            // zero and rises again, the announcement repeats.
            if (children > 0 && (previous == null || previous[0] == 0)) {
                announce(player, "family");
            }
        }

        public synchronized int children(ServerPlayer player) {
            // A player never triggered reads 0.
            return counts.getOrDefault(player.getUUID(), new int[2])[0];
        }

        public synchronized int grandchildren(ServerPlayer player) {
            return counts.getOrDefault(player.getUUID(), new int[2])[1];
        }
    }
}
