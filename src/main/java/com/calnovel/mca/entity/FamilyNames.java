/*
 * Reads, builds and rewrites the first and last names of villagers, players and resident piglins,
 * keeping the shown custom name, tracked villager values, family tree nodes and player save data
 * in step. Reads try tracked villager parts first, then a tree node whose name matches, then a
 * split at the first space of the shown name. setName writes all of these stores at once on the
 * server. Surname changes for whole families are queued on tree nodes and applied through
 * applyPendingSurname to entities that are loaded. A surname that is non-empty but all whitespace,
 * such as one space, marks the surname as disabled.
 */
package com.calnovel.mca.entity;

import com.calnovel.mca.entity.ai.relationship.EntityRelationship;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.s2c.PlayerDataMessage;
import com.calnovel.mca.resources.Names;
import com.calnovel.mca.server.NativeSocial;
import com.calnovel.mca.server.OverworldPiglins;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.calnovel.mca.server.world.data.PlayerSaveData;
import com.calnovel.mca.util.NbtHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;

public final class FamilyNames {
    /**
     * Pool for generated surnames, indexed by a UUID's hash, so a given UUID always maps to the
     * same entry; reordering or resizing the array changes which surname a UUID gets.
     */
    private static final String[] SURNAMES = {"Ashford", "Baker", "Blackwood", "Brook", "Carter", "Cooper", "Fairweather",
            "Fletcher", "Greenwood", "Hawthorne", "Hill", "Lark", "Miller", "Oakley", "Reed", "Rivers", "Shepherd", "Smith",
            "Stone", "Thorne", "Walker", "Wells", "Willow", "Wood"};

    private FamilyNames() {
    }

    /**
     * The custom name is preferred over the default name. Villagers resolve from their tracked
     * parts. Other entities on a server use their tree node's parts only if the node's name equals
     * the shown name, or if the entity is a piglin that OverworldPiglins.resident accepts.
     * Anything else falls back to splitting the shown name.
     */
    public static NameParts parts(Entity person) {
        String full = person.getCustomName() == null ? person.getName().getString() : person.getCustomName().getString();
        if (person instanceof VillagerLike<?> villager) {
            return NameParts.resolve(full, villager.getTrackedValue(VillagerLike.FIRST_NAME), villager.getTrackedValue(VillagerLike.LAST_NAME));
        }
        if (person.level() instanceof ServerLevel level) {
            Optional<FamilyTreeNode> node = FamilyTree.get(level).getOrEmpty(person.getUUID());
            if (node.isPresent() && (node.get().getName().equals(full) || person instanceof AbstractPiglin piglin && OverworldPiglins.resident(piglin)))
                return new NameParts(node.get().getFirstName(), node.get().getSurname());
        }
        return NameParts.resolve(full, "", "");
    }

    /**
     * Only VillagerLike entities change; others are ignored. The disabled flag is computed from
     * the unstripped surname, because stripping turns " " into an empty string and the flag would
     * be lost.
     */
    public static void setParts(Entity person, String first, String last) {
        if (person instanceof VillagerLike<?> villager) {
            villager.setTrackedValue(VillagerLike.SURNAME_DISABLED, NameParts.disablesSurname(last));
            villager.setTrackedValue(VillagerLike.FIRST_NAME, first.strip());
            villager.setTrackedValue(VillagerLike.LAST_NAME, last.strip());
        }
    }

    public static String firstName(Entity person) {
        return parts(person).first();
    }

    /**
     * Returns a single space rather than an empty string when the surname is disabled, so passing
     * it back into setName keeps the surname disabled.
     */
    public static String lastName(Entity person) {
        return surnameDisabled(person) ? " " : parts(person).last();
    }

    /**
     * Example: "Ann Lee" gives "Ann L."; a disabled or empty surname gives just "Ann".
     */
    public static String initialName(Entity person) {
        if (surnameDisabled(person)) return firstName(person);
        String last = lastName(person).strip();
        if (last.isEmpty())
            return firstName(person);
        return firstName(person) + " " + last.charAt(0) + ".";
    }

    /**
     * Off a villager, uses the tree node's flag on a server, and false on a client or when there
     * is no node.
     */
    public static boolean surnameDisabled(Entity person) {
        if (person instanceof VillagerLike<?> v)
            return v.getTrackedValue(VillagerLike.SURNAME_DISABLED);
        if (person.level() instanceof ServerLevel level)
            return FamilyTree.get(level).getOrEmpty(person.getUUID()).map(FamilyTreeNode::isSurnameDisabled).orElse(false);
        return false;
    }

    /**
     * Text before the first space of the stripped name; a null name gives an empty string.
     */
    public static String firstName(String full) {
        String name = full == null ? "" : full.strip();
        int split = name.indexOf(' ');
        return split < 0 ? name : name.substring(0, split);
    }

    public static String initialName(String full) {
        String first = firstName(full), last = lastName(full).strip();
        if (last.isEmpty()) return first;
        return first + " " + last.charAt(0) + ".";
    }

    /**
     * Matches the whole name or only its first word, so "Ann" matches "Ann Lee"; a null argument
     * never matches.
     */
    public static boolean matchesName(String full, String query, boolean ignoreCase) {
        if (full == null || query == null) return false;
        return ignoreCase
                ? full.equalsIgnoreCase(query) || firstName(full).equalsIgnoreCase(query)
                : full.equals(query) || firstName(full).equals(query);
    }

    public static String nameTag(String displayed, String fullName) {
        return nameTag(displayed, fullName, firstName(fullName));
    }

    /**
     * Swaps a leading full name for the first name and keeps the rest, so "Ann Lee (Guard)"
     * becomes "Ann (Guard)"; text that doesn't start with the full name is returned unchanged.
     */
    public static String nameTag(String displayed, String fullName, String first) {
        if (fullName == null || fullName.isBlank() || !displayed.startsWith(fullName)) return displayed;
        return first + displayed.substring(fullName.length());
    }

    /**
     * Everything after the first space, so "Ann Marie Lee" yields "Marie Lee" and a single word
     * yields "".
     */
    public static String lastName(String full) {
        String name = full == null ? "" : full.strip();
        int split = name.indexOf(' ');
        return split < 0 ? "" : name.substring(split + 1).strip();
    }

    /**
     * The outer strip leaves no stray space for a blank part, so ("Ann", " ") gives "Ann" and the
     * disabled marker does not survive into the full name.
     */
    public static String fullName(String first, String last) {
        return (first.strip() + " " + last.strip()).strip();
    }

    /**
     * floorMod keeps the index in range for negative hash codes; callers take lastName of the
     * result to get only the surname.
     */
    public static String generated(String first, UUID family) {
        return fullName(first, SURNAMES[Math.floorMod(family.hashCode(), SURNAMES.length)]);
    }

    public static void setSurname(Entity person, String surname) {
        setName(person, firstName(person), surname);
    }

    /** Sets the first name and surname in the shown name, the tracked parts, the tree and a player's saved data. */
    public static void setName(Entity person, String first, String surname) {
        if (person.level().isClientSide()) return;
        String full = fullName(first, surname);
        setParts(person, first, surname);
        person.setCustomName(Component.literal(full));
        EntityRelationship.of(person).ifPresent(r -> r.getFamilyEntry().setNameParts(first, surname));
        // A resident piglin also gets a tree node created if it has none, then NativeSocial.name
        // is called on it.
        if (person instanceof AbstractPiglin piglin && OverworldPiglins.resident(piglin) && piglin.level() instanceof ServerLevel level) {
            FamilyTree.get(level).getOrCreate(piglin).setNameParts(first, surname);
            NativeSocial.name(piglin);
        }
        if (person instanceof ServerPlayer player) {
            PlayerSaveData data = PlayerSaveData.get(player);
            // Works on a copy of the saved entity tag, storing it once after CustomName and again
            // after filling MCAData.
            CompoundTag saved = data.getEntityData().copy();
            saved.store("CustomName", ComponentSerialization.CODEC, player.registryAccess().createSerializationContext(NbtOps.INSTANCE),
                    Component.literal(full));
            data.setEntityData(saved);
            player.setCustomName(Component.literal(full));
            CompoundTag mca = NbtHelper.getOrCreateCompound(saved, "MCAData");
            mca.putString("FirstName", first);
            // LastName is saved stripped while the disabled flag comes from the raw surname, as in
            // setParts.
            mca.putString("LastName", surname.strip());
            mca.putBoolean("SurnameDisabled", NameParts.disablesSurname(surname));
            data.setEntityData(saved);
            data.getFamilyEntry().setNameParts(first, surname);
            // Every online player receives the updated tag, not only the renamed player.
            for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers())
                Network.sendToPlayer(new PlayerDataMessage(player.getUUID(), saved), viewer);
        }
    }

    public static void changeFamilySurname(Entity person, String surname) {
        changeFamilySurname(person, lastName(person), surname);
    }

    /**
     * Runs in two passes. First it climbs from the person through parents whose surname is blank,
     * the previous surname or the new one, collecting them as roots. Then it walks down from the
     * roots through children, renaming each blood relative plus each mutually linked spouse.
     * Example: renaming one child of Lee parents climbs to both parents, so the siblings are
     * renamed too.
     */
    public static void changeFamilySurname(Entity person, String previousSurname, String surname) {
        if (!(person.level() instanceof ServerLevel level)) return;
        // An empty surname picks a random generated one; " " is not empty, so it is kept and
        // disables the surname.
        if (surname.isEmpty()) surname = lastName(generated("Family", UUID.randomUUID()));
        // Copied to an effectively final local so the lambdas below can use it.
        String chosenSurname = surname;
        FamilyTree tree = FamilyTree.get(level);
        // Child links are rebuilt before the downward pass reads streamChildren.
        tree.rebuildChildLinks();
        ArrayDeque<UUID> ancestors = new ArrayDeque<>();
        HashSet<UUID> roots = new HashSet<>();
        ancestors.add(person.getUUID());
        while (!ancestors.isEmpty()) {
            UUID id = ancestors.removeFirst();
            // The set also acts as the visited guard against shared ancestors and loops.
            if (!roots.add(id)) continue;
            tree.getOrEmpty(id).ifPresent(node -> node.streamParents().forEach(parentId ->
                    tree.getOrEmpty(parentId).ifPresent(parent -> {
                        String parentSurname = parent.getSurname();
                        if (parentSurname.isBlank() || parentSurname.equals(previousSurname) || parentSurname.equals(chosenSurname))
                            ancestors.addLast(parentId);
                    })));
        }
        ArrayDeque<UUID> pending = new ArrayDeque<>(roots);
        HashSet<UUID> bloodFamily = new HashSet<>();
        HashSet<UUID> rename = new HashSet<>();
        while (!pending.isEmpty()) {
            UUID id = pending.removeFirst();
            if (!bloodFamily.add(id)) continue;
            tree.getOrEmpty(id).ifPresent(node -> {
                rename.add(id);
                node.streamChildren().forEach(pending::addLast);
                // A spouse is renamed only when the partner link is mutual. Spouses are not walked
                // further, so their own relatives keep their names.
                tree.getOrEmpty(node.partner()).filter(spouse -> spouse.partner().equals(id)).ifPresent(spouse -> rename.add(spouse.id()));
            });
        }

        // Each node gets the surname queued. Players, and entities loaded in any level, apply it
        // now; others keep it queued on their node.
        for (UUID id : rename) {
            tree.getOrEmpty(id).ifPresent(node -> node.queueSurname(chosenSurname));
            Entity loaded = level.getServer().getPlayerList().getPlayer(id);
            if (loaded == null) for (ServerLevel world : level.getServer().getAllLevels()) {
                loaded = world.getEntity(id);
                if (loaded != null) break;
            }
            if (loaded != null) applyPendingSurname(loaded);
        }
    }

    /**
     * The visited set is shared across calls, so each connected family is handled once, from its
     * first member reached.
     */
    public static void fillMissingSurnames(FamilyTree tree) {
        HashSet<UUID> visited = new HashSet<>();
        for (FamilyTreeNode node : tree.getAllEntries().toList())
            if (!visited.contains(node.id()))
                fillMissingFamilySurname(tree, node.id(), visited);
    }

    /**
     * Gathers the whole connected group through parents, children, partner and widowed partner. If
     * a non-player member with an enabled surname has a blank one, those members get a queued
     * surname. The surname is the first non-blank one in ascending UUID order, which keeps the
     * choice stable; if there is none, a random generated surname is used.
     */
    private static void fillMissingFamilySurname(FamilyTree tree, UUID root, Set<UUID> visited) {
        ArrayDeque<UUID> pending = new ArrayDeque<>();
        ArrayList<FamilyTreeNode> family = new ArrayList<>();
        pending.add(root);
        while (!pending.isEmpty()) {
            UUID id = pending.removeFirst();
            if (!visited.add(id)) continue;
            tree.getOrEmpty(id).ifPresent(member -> {
                family.add(member);
                member.streamParents().forEach(pending::addLast);
                member.streamChildren().forEach(pending::addLast);
                if (!member.partner().equals(Util.NIL_UUID)) pending.addLast(member.partner());
                if (!member.getWidowedPartner().equals(Util.NIL_UUID)) pending.addLast(member.getWidowedPartner());
            });
        }
        if (family.stream().noneMatch(member -> !member.isPlayer() && !member.isSurnameDisabled() && member.getSurname().isBlank())) return;
        String surname = family.stream().sorted(Comparator.comparing(member -> member.id())).map(member -> member.getSurname())
                .filter(name -> !name.isBlank()).findFirst().orElseGet(() -> lastName(generated("Family", UUID.randomUUID())));
        for (FamilyTreeNode node : family)
            if (!node.isPlayer() && !node.isSurnameDisabled() && node.getSurname().isBlank())
                node.queueSurname(surname);
    }

    /**
     * Takes the surname queued on the node. If none is queued and this non-player still needs one,
     * it fills the family with a fresh visited set and takes again. Nothing happens off the server
     * or when there is no node.
     */
    public static void applyPendingSurname(Entity person) {
        if (!(person.level() instanceof ServerLevel level)) return;
        FamilyTree.get(level).getOrEmpty(person.getUUID()).ifPresent(node -> {
            String surname = node.takePendingSurname();
            if (surname == null && !node.isPlayer() && !node.isSurnameDisabled() && node.getSurname().isBlank()) {
                fillMissingFamilySurname(node.getRoot(), node.id(), new HashSet<>());
                surname = node.takePendingSurname();
            }
            if (surname != null) setSurname(person, surname);
        });
    }

    /**
     * A player's surname wins; otherwise the one with the lower UUID is chosen. Blank choices fall
     * back to the owner's, then the spouse's, then a name generated from the lower UUID, so both
     * sides reach the same result. If either side has a disabled surname, both get " " and become
     * disabled.
     */
    public static void shareSurname(EntityRelationship relationship, Entity spouse) {
        if (spouse.level().isClientSide()) return;
        FamilyTreeNode own = relationship.getFamilyEntry();
        FamilyTreeNode other = relationship.getFamilyTree().getOrCreate(spouse);
        String surname;
        if (own.isPlayer()) surname = own.getSurname();
        else if (other.isPlayer()) surname = other.getSurname();
        else surname = own.id().compareTo(other.id()) <= 0 ? own.getSurname() : other.getSurname();
        if (surname.isBlank()) surname = own.getSurname();
        if (surname.isBlank()) surname = other.getSurname();
        if (surname.isBlank()) surname = lastName(generated("Family", own.id().compareTo(other.id()) <= 0 ? own.id() : other.id()));
        String shared = !own.isSurnameDisabled() && !other.isSurnameDisabled() ? surname : " ";
        setSurname(spouse, shared);
        // The owner is looked up by id across all levels; only the first match is renamed.
        for (ServerLevel world : spouse.level().getServer().getAllLevels()) {
            Entity self = world.getEntity(own.id());
            if (self != null) {
                setSurname(self, shared);
                break;
            }
        }
        // The tree nodes are set directly as well, which also covers an owner that is not loaded
        // in any level.
        own.setNameParts(own.getFirstName(), shared);
        other.setNameParts(other.getFirstName(), shared);
    }

    /**
     * A parent with a disabled surname passes that on. Otherwise the first parent with a non-blank
     * surname gives it; an unnamed child first gets a picked citizen name, so setSurname has a
     * first name to keep. With no parent surname, nothing changes.
     */
    public static void inheritSurname(VillagerEntityMCA child) {
        if (child.level().isClientSide()) return;
        FamilyTreeNode entry = child.getRelationships().getFamilyEntry();
        if (entry.streamParents().map(child.getRelationships().getFamilyTree()::getOrEmpty).flatMap(Optional::stream).anyMatch(FamilyTreeNode::isSurnameDisabled)) {
            setSurname(child, " ");
            return;
        }
        entry.streamParents().map(child.getRelationships().getFamilyTree()::getOrEmpty).flatMap(Optional::stream).map(parent -> parent.getSurname())
                .filter(name -> !name.isBlank()).findFirst().ifPresent(surname -> {
            if (child.getCustomName() == null)
                child.setCustomName(Component.literal(Names.pickCitizenName(child.getGenetics().getGender(), child)));
            setSurname(child, surname);
        });
    }
}
