/*
 * Holds one FamilyTreeNode per UUID as saved data, always loaded through the overworld, so callers
 * in every dimension share one map. Nodes are made lazily by getOrCreate, and each node keeps a
 * reference back to this tree so that its own setters can mark the tree dirty. Removing an id
 * unlinks it from every remaining node, and rebuildChildLinks derives each parent's child set
 * again from the children's father and mother fields.
 */
package com.calnovel.mca.server.world.data;

import com.calnovel.mca.entity.FamilyNames;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.util.WorldUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;

/** Every person's family entry, kept once for the whole server with the overworld. */
public class FamilyTree extends SavedData {
    private final Map<UUID, FamilyTreeNode> entries = new HashMap<>();

    FamilyTree(ServerLevel level) {
    }

    FamilyTree(CompoundTag tag, HolderLookup.Provider provider) {
        // Each key must be a UUID string; UUID.fromString throws on a malformed key and stops the
        // load.
        for (String key : tag.keySet()) {
            UUID id = UUID.fromString(key);
            entries.put(id, new FamilyTreeNode(this, id, tag.getCompoundOrEmpty(key)));
        }
        // Families still without a surname get one, taken by each member as it shows up.
        FamilyNames.fillMissingSurnames(this);
    }

    public static FamilyTree get(ServerLevel level) {
        return WorldUtils.loadData(level.getServer().overworld(), FamilyTree::new, FamilyTree::new, "mca_family");
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        entries.forEach((id, node) -> tag.put(id.toString(), node.save()));
        return tag;
    }

    public Optional<FamilyTreeNode> getOrEmpty(UUID id) {
        return id == null ? Optional.empty() : Optional.ofNullable(entries.get(id));
    }

    public FamilyTreeNode getOrCreate(Entity entity) {
        // Only villager-like entities give a gender; any other entity, players included, gets
        // UNASSIGNED.
        Gender gender = entity instanceof VillagerLike<?> villager ? villager.getGenetics().getGender() : Gender.UNASSIGNED;
        FamilyTreeNode node = getOrCreate(entity.getUUID(), entity.getName().getString(), gender);
        // An entry first created without the player flag, for example while the player was
        // offline, gains it here the first time the online player entity is passed in.
        if (entity instanceof Player && !node.isPlayer()) {
            node.setPlayer();
        }
        return node;
    }

    public FamilyTreeNode getOrCreate(UUID id, String name, Gender gender) {
        // The name and gender are used only when the id is new; an existing node keeps its own,
        // and only a new node marks the tree dirty.
        return entries.computeIfAbsent(id, key -> {
            setDirty();
            return new FamilyTreeNode(this, key, name, gender);
        });
    }

    public Stream<FamilyTreeNode> getAllEntries() {
        return entries.values().stream();
    }

    /** Removes an entry for good and every link to it; false when there was none. */
    public boolean removePermanently(UUID id) {
        if (entries.remove(id) == null) {
            return false;
        }
        for (FamilyTreeNode node : entries.values()) {
            node.forget(id);
        }
        setDirty();
        return true;
    }

    /** Makes every parent list each child that names it as a parent. */
    public void rebuildChildLinks() {
        entries.values().forEach(FamilyTreeNode::clearChildren);
        for (FamilyTreeNode node : entries.values()) {
            // Parent ids with no node in the map are skipped, so a child set is rebuilt only on
            // parents that exist.
            node.streamParents().forEach(parent -> getOrEmpty(parent).ifPresent(p -> p.addChild(node.id())));
        }
        setDirty();
    }

    boolean isDeceased(UUID id) {
        // The nil id never counts as deceased, and neither does an id with no entry.
        return !Util.NIL_UUID.equals(id) && getOrEmpty(id).map(FamilyTreeNode::isDeceased).orElse(false);
    }
}
