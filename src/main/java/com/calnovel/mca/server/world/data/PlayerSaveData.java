/*
 * Keeps one player's mod data as its own saved data, always stored through the overworld with the
 * player's UUID in its name. Marriage is not held in this data: it is read from and written to the
 * player's family tree node, which is created on demand. Invitations, family requests and marriage
 * proposals map a sender or key to a long expiry, and invitations compare theirs with game time.
 * Each method that changes a field calls setDirty.
 */
package com.calnovel.mca.server.world.data;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.relationship.EntityRelationship;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.entity.ai.relationship.RelationshipState;
import com.calnovel.mca.util.WorldUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.saveddata.SavedData;

/** What the mod keeps about one player: looks, marriage, letters, invitations, requests and policies. */
public class PlayerSaveData extends SavedData implements EntityRelationship {
    /**
     * Reaches the server for player lookups, for searching all levels and for the game time.
     */
    private final ServerLevel level;
    private final UUID playerId;
    private CompoundTag entityData = new CompoundTag();
    /**
     * Invitation type, then sender, then the game time at which the invitation expires.
     */
    private final Map<String, Map<UUID, Long>> invitations = new HashMap<>();
    private final Map<String, Long> familyRequests = new HashMap<>();
    private final Map<UUID, Long> marriageProposals = new HashMap<>();
    private final Set<UUID> medicalPolicies = new LinkedHashSet<>();
    private boolean befriendedVillager;

    private PlayerSaveData(ServerLevel level, UUID playerId) {
        this.level = level;
        this.playerId = playerId;
    }

    private PlayerSaveData(ServerLevel level, UUID playerId, CompoundTag tag) {
        this(level, playerId);
        entityData = tag.getCompoundOrEmpty("entityData");
        CompoundTag invites = tag.getCompoundOrEmpty("invitations");
        for (String type : invites.keySet()) {
            CompoundTag senders = invites.getCompoundOrEmpty(type);
            // Sender keys must be UUID strings; a missing long reads as 0.
            senders.keySet().forEach(sender -> invitations.computeIfAbsent(type, t -> new HashMap<>()).put(UUID.fromString(sender), senders.getLongOr(sender, 0L)));
        }
        CompoundTag requests = tag.getCompoundOrEmpty("familyRequests");
        requests.keySet().forEach(key -> familyRequests.put(key, requests.getLongOr(key, 0L)));
        CompoundTag proposals = tag.getCompoundOrEmpty("marriageProposals");
        proposals.keySet().forEach(key -> marriageProposals.put(UUID.fromString(key), proposals.getLongOr(key, 0L)));
        CompoundTag policies = tag.getCompoundOrEmpty("medicalPolicies");
        // Only the keys matter; save writes each value as true.
        policies.keySet().forEach(key -> medicalPolicies.add(UUID.fromString(key)));
        befriendedVillager = tag.getBooleanOr("befriendedVillager", false);
    }

    public static PlayerSaveData get(ServerPlayer player) {
        return get(player.level(), player.getUUID());
    }

    public static PlayerSaveData get(ServerLevel level, UUID id) {
        ServerLevel overworld = level.getServer().overworld();
        // Calls from any dimension go to the overworld, in a file named per player id.
        return WorldUtils.loadData(overworld, (tag, provider) -> new PlayerSaveData(overworld, id, tag), l -> new PlayerSaveData(l, id), "mca_player_" + id);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.put("entityData", entityData);
        CompoundTag invites = new CompoundTag();
        invitations.forEach((type, senders) -> {
            CompoundTag s = new CompoundTag();
            senders.forEach((sender, expiry) -> s.putLong(sender.toString(), expiry));
            invites.put(type, s);
        });
        tag.put("invitations", invites);
        CompoundTag requests = new CompoundTag();
        familyRequests.forEach(requests::putLong);
        tag.put("familyRequests", requests);
        CompoundTag proposals = new CompoundTag();
        marriageProposals.forEach((id, expiry) -> proposals.putLong(id.toString(), expiry));
        tag.put("marriageProposals", proposals);
        CompoundTag policies = new CompoundTag();
        medicalPolicies.forEach(id -> policies.putBoolean(id.toString(), true));
        tag.put("medicalPolicies", policies);
        tag.putBoolean("befriendedVillager", befriendedVillager);
        return tag;
    }

    private Optional<ServerPlayer> player() {
        // Empty while the player is offline, so letters sent then are dropped.
        return Optional.ofNullable(level.getServer().getPlayerList().getPlayer(playerId));
    }

    public CompoundTag getEntityData() {
        return entityData;
    }

    public void setEntityData(CompoundTag data) {
        entityData = data;
        setDirty();
    }

    @Override
    public FamilyTree getFamilyTree() {
        return FamilyTree.get(level);
    }

    @Override
    public FamilyTreeNode getFamilyEntry() {
        // Online, the entry is taken from the entity, which also sets the player flag. Offline, an
        // entry missing from the tree is created with an empty name and UNASSIGNED gender.
        return player().map(getFamilyTree()::getOrCreate)
                .orElseGet(() -> getFamilyTree().getOrCreate(playerId, "", Gender.UNASSIGNED));
    }

    public Optional<UUID> getPartnerUUID() {
        UUID partner = getFamilyEntry().partner();
        // Nil means unmarried and becomes an empty Optional.
        return Util.NIL_UUID.equals(partner) ? Optional.empty() : Optional.of(partner);
    }

    public Optional<Entity> getPartner() {
        return getPartnerUUID().map(id -> {
            // Searches every level and gives an empty result when the partner is not loaded in any
            // of them.
            for (ServerLevel l : level.getServer().getAllLevels()) {
                Entity e = l.getEntity(id);
                if (e != null) return e;
            }
            return null;
        });
    }

    public boolean isMarried() {
        return getPartnerUUID().isPresent();
    }

    public void marry(VillagerEntityMCA spouse) {
        // setPartner marks the tree dirty; this call marks the player's own data.
        getFamilyEntry().setPartner(spouse.getUUID(), RelationshipState.MARRIED_TO_VILLAGER);
        setDirty();
    }

    public void endRelationShip(RelationshipState state) {
        // With WIDOW, setPartner moves the current partner into widowedPartner before clearing it.
        getFamilyEntry().setPartner(Util.NIL_UUID, state);
        setDirty();
    }

    /** Sends a letter to the player, when online; the second part holds the answers to click. */
    public void sendLetter(Component letter) {
        player().ifPresent(p -> p.sendSystemMessage(letter));
    }

    public void sendLetter(Component letter, Component answers) {
        // The answers follow the letter on a new line.
        sendLetter(letter.copy().append("\n").append(answers));
    }

    /** Only one invitation of a type may wait at a time; a new one is refused while another is unexpired and unanswered. */
    public boolean reserveInvitation(String type, UUID sender, long expiry) {
        // Trace: sender A reserves type x until 100. At time 50, sender B is refused, while A may
        // reserve again and refresh its expiry. At time 100, A's entry is pruned because until <=
        // now, so B succeeds.
        long now = level.getGameTime();
        Map<UUID, Long> pending = invitations.computeIfAbsent(type, t -> new HashMap<>());
        pending.values().removeIf(until -> until <= now);
        if (!pending.isEmpty() && !pending.containsKey(sender)) {
            // A refusal does not mark the data dirty, even when expired entries were pruned.
            return false;
        }
        pending.put(sender, expiry);
        setDirty();
        return true;
    }

    public void finishInvitation(String type, UUID sender) {
        Map<UUID, Long> pending = invitations.get(type);
        // Marks the data dirty only when an invitation was actually removed.
        if (pending != null && pending.remove(sender) != null) {
            setDirty();
        }
    }

    public Map<String, Long> getFamilyRequests() {
        return familyRequests;
    }

    /** Sets a request's expiry; null removes it. */
    public void updateFamilyRequest(String key, Long expiry) {
        if (expiry == null) familyRequests.remove(key);
        else familyRequests.put(key, expiry);
        // Marks the data dirty even when an absent key is removed.
        setDirty();
    }

    public Map<UUID, Long> getMarriageProposals() {
        return marriageProposals;
    }

    public void updateMarriageProposal(UUID sender, Long expiry) {
        if (expiry == null) marriageProposals.remove(sender);
        else marriageProposals.put(sender, expiry);
        setDirty();
    }

    public boolean hasBefriendedVillager() {
        return befriendedVillager;
    }

    public void recordVillagerFriendship() {
        // A one-way flag: nothing here clears it.
        befriendedVillager = true;
        setDirty();
    }

    public boolean hasMedicalPolicy(UUID cleric) {
        return medicalPolicies.contains(cleric);
    }

    public void insureWith(UUID cleric) {
        // Adding a cleric who is already present changes nothing in the set, but still marks the
        // data dirty.
        medicalPolicies.add(cleric);
        setDirty();
    }

    /**
     * The live set: changes made through it do not call setDirty.
     */
    public Set<UUID> medicalPolicies() {
        return medicalPolicies;
    }
}
