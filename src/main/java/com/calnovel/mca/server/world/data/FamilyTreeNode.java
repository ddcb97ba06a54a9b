/*
 * Stores one person's entry in the family tree as plain fields, written field by field into a
 * compound tag and read back with a default for anything missing. Partner, widowed partner, father
 * and mother start as the nil UUID rather than null, so equals checks on them need no null test.
 * Parent links live on the child and child links on the parent: replaceParents, setParents and the
 * tree's rebuildChildLinks keep the two sides paired. Each public method that changes a field
 * calls setDirty on the owning tree so the change is saved with it.
 */
package com.calnovel.mca.server.world.data;

import com.calnovel.mca.entity.NameParts;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.entity.ai.Genetics;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.entity.ai.relationship.RelationshipState;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.storage.TagValueOutput;

/** One person in the family tree: name, parents, partner, children, death and revival records. */
public final class FamilyTreeNode {
    /**
     * The owning tree. Relatives are looked up through it by id, and it is marked dirty on change.
     */
    private final FamilyTree root;
    private final UUID id;
    private String firstName = "";
    private String surname = "";
    private boolean surnameDisabled;
    private Gender gender;
    /**
     * Held as a registry id string. The loading constructor also uses this value as its default
     * when the tag has none.
     */
    private String profession = "minecraft:none";
    private boolean isPlayer;
    private UUID partner = Util.NIL_UUID;
    /**
     * Keeps the late spouse's id after widowing, while partner itself goes back to nil.
     */
    private UUID widowedPartner = Util.NIL_UUID;
    private RelationshipState relationshipState = RelationshipState.SINGLE;
    private UUID father = Util.NIL_UUID;
    private UUID mother = Util.NIL_UUID;
    /**
     * Insertion-ordered and free of duplicates, so adding the same child twice leaves a single
     * entry.
     */
    private final Set<UUID> children = new LinkedHashSet<>();
    private boolean deceased;
    private boolean revivalWhitelisted;
    /**
     * Both of these stay null until setRevivalData runs; save writes them only when set.
     */
    private CompoundTag revivalData;
    private CompoundTag appearanceData;
    private UUID lastRevivalRescuer;
    /**
     * Each element is a compound holding victim, rescuer, hearts and a celebrated flag, appended
     * by queueRevivalThanks.
     */
    private ListTag revivalThanks = new ListTag();
    private String pendingSurname;
    private CompoundTag familyEmotions = new CompoundTag();
    /**
     * Ids of killers recorded on this entry as the victim; blocksAdoptionBy reads these on the
     * entry itself and on its parents.
     */
    private final Set<UUID> parentKillers = new HashSet<>();

    FamilyTreeNode(FamilyTree root, UUID id, String name, Gender gender) {
        this.root = root;
        this.id = id;
        this.gender = gender;
        // setName splits the name and marks the tree dirty, which already happens while the tree
        // creates the node.
        setName(name);
    }

    FamilyTreeNode(FamilyTree root, UUID id, CompoundTag tag) {
        this.root = root;
        this.id = id;
        firstName = tag.getStringOr("firstName", "");
        surname = tag.getStringOr("surname", "");
        surnameDisabled = tag.getBooleanOr("surnameDisabled", false);
        // Gender is stored by numeric id; a missing value reads as 0.
        gender = Gender.byId(tag.getIntOr("gender", 0));
        profession = tag.getStringOr("profession", profession);
        isPlayer = tag.getBooleanOr("isPlayer", false);
        partner = tag.read("partner", UUIDUtil.CODEC).orElse(Util.NIL_UUID);
        widowedPartner = tag.read("widowedPartner", UUIDUtil.CODEC).orElse(Util.NIL_UUID);
        // RelationshipState.valueOf throws on a name that is not a constant; a missing value falls
        // back to SINGLE.
        relationshipState = RelationshipState.valueOf(tag.getStringOr("relationshipState", "SINGLE"));
        father = tag.read("father", UUIDUtil.CODEC).orElse(Util.NIL_UUID);
        mother = tag.read("mother", UUIDUtil.CODEC).orElse(Util.NIL_UUID);
        // Child ids the UUID codec cannot parse are dropped.
        tag.getListOrEmpty("children").forEach(t -> UUIDUtil.CODEC.parse(NbtOps.INSTANCE, t).result().ifPresent(children::add));
        deceased = tag.getBooleanOr("deceased", false);
        revivalWhitelisted = tag.getBooleanOr("revivalWhitelisted", false);
        // Missing compounds and strings load as null rather than empty, so hasAppearanceData and
        // the Optional getters report them as absent.
        revivalData = tag.getCompound("revivalData").orElse(null);
        appearanceData = tag.getCompound("appearanceData").orElse(null);
        lastRevivalRescuer = tag.read("lastRevivalRescuer", UUIDUtil.CODEC).orElse(null);
        revivalThanks = tag.getListOrEmpty("revivalThanks");
        pendingSurname = tag.getString("pendingSurname").orElse(null);
        familyEmotions = tag.getCompoundOrEmpty("familyEmotions");
        tag.getListOrEmpty("parentKillers").forEach(t -> UUIDUtil.CODEC.parse(NbtOps.INSTANCE, t).result().ifPresent(parentKillers::add));
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("firstName", firstName);
        tag.putString("surname", surname);
        tag.putBoolean("surnameDisabled", surnameDisabled);
        tag.putInt("gender", gender.getId());
        tag.putString("profession", profession);
        tag.putBoolean("isPlayer", isPlayer);
        tag.store("partner", UUIDUtil.CODEC, partner);
        tag.store("widowedPartner", UUIDUtil.CODEC, widowedPartner);
        tag.putString("relationshipState", relationshipState.name());
        tag.store("father", UUIDUtil.CODEC, father);
        tag.store("mother", UUIDUtil.CODEC, mother);
        ListTag childList = new ListTag();
        children.forEach(child -> UUIDUtil.CODEC.encodeStart(NbtOps.INSTANCE, child).result().ifPresent(childList::add));
        tag.put("children", childList);
        tag.putBoolean("deceased", deceased);
        tag.putBoolean("revivalWhitelisted", revivalWhitelisted);
        // Null fields are left out of the tag, which the loading constructor turns back into null.
        if (revivalData != null) tag.put("revivalData", revivalData);
        if (appearanceData != null) tag.put("appearanceData", appearanceData);
        if (lastRevivalRescuer != null) tag.store("lastRevivalRescuer", UUIDUtil.CODEC, lastRevivalRescuer);
        tag.put("revivalThanks", revivalThanks);
        if (pendingSurname != null) tag.putString("pendingSurname", pendingSurname);
        tag.put("familyEmotions", familyEmotions);
        ListTag killers = new ListTag();
        parentKillers.forEach(killer -> UUIDUtil.CODEC.encodeStart(NbtOps.INSTANCE, killer).result().ifPresent(killers::add));
        tag.put("parentKillers", killers);
        return tag;
    }

    public UUID id() {
        return id;
    }

    public FamilyTree getRoot() {
        return root;
    }

    public String getName() {
        return new NameParts(firstName, surname).full();
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSurname() {
        return surname;
    }

    public void setName(String name) {
        // Splits the full name through NameParts with empty fallbacks, then stores the first and
        // last parts.
        NameParts parts = NameParts.resolve(name, "", "");
        setNameParts(parts.first(), parts.last());
    }

    public void setNameParts(String first, String last) {
        // Worked out from the surname argument as given, before it is stripped below.
        surnameDisabled = NameParts.disablesSurname(last);
        // A null part becomes an empty string, and surrounding whitespace is removed.
        firstName = first == null ? "" : first.strip();
        surname = last == null ? "" : last.strip();
        root.setDirty();
    }

    public boolean isSurnameDisabled() {
        return surnameDisabled;
    }

    public Gender gender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
        root.setDirty();
    }

    public VillagerProfession getProfession() {
        // Identifier.parse throws if the stored string is not a valid id.
        return BuiltInRegistries.VILLAGER_PROFESSION.getValue(Identifier.parse(profession));
    }

    public void setProfession(VillagerProfession newProfession) {
        profession = BuiltInRegistries.VILLAGER_PROFESSION.getKey(newProfession).toString();
        root.setDirty();
    }

    public boolean isPlayer() {
        return isPlayer;
    }

    /**
     * A one-way flag: nothing here clears it again.
     */
    void setPlayer() {
        isPlayer = true;
        root.setDirty();
    }

    /** An entry that nothing but its own spawn ever touched: no family, no partner, not a player. */
    public boolean probablyGenerated() {
        // For example, a villager whose father is set, or who has a single child, no longer counts
        // as generated.
        return !isPlayer && father.equals(Util.NIL_UUID) && mother.equals(Util.NIL_UUID) && partner.equals(Util.NIL_UUID)
                && widowedPartner.equals(Util.NIL_UUID) && children.isEmpty();
    }

    public UUID partner() {
        return partner;
    }

    public UUID getWidowedPartner() {
        return widowedPartner;
    }

    public RelationshipState getRelationshipState() {
        return relationshipState;
    }

    /** Links this entry to a partner (or to none, with the given state); a widow keeps the dead partner's id. */
    public void setPartner(UUID newPartner, RelationshipState state) {
        // Trace: married to A, then called with (nil, WIDOW) gives widowedPartner A and partner
        // nil. A later call with (B, MARRIED) clears widowedPartner. A call with (nil, SINGLE)
        // leaves widowedPartner unchanged.
        if (state == RelationshipState.WIDOW) {
            widowedPartner = partner;
        } else if (!Util.NIL_UUID.equals(newPartner)) {
            widowedPartner = Util.NIL_UUID;
        }
        // A null partner is stored as nil, so later equals checks stay null-free.
        partner = newPartner == null ? Util.NIL_UUID : newPartner;
        relationshipState = state;
        root.setDirty();
    }

    /** True while the late partner is still dead. */
    public boolean mourningSpouse() {
        // Ends on its own once the late partner is revived. It also ends if widowedPartner is
        // cleared, because isDeceased is false for nil.
        return relationshipState == RelationshipState.WIDOW && root.isDeceased(widowedPartner);
    }

    public UUID father() {
        return father;
    }

    public UUID mother() {
        return mother;
    }

    public Stream<UUID> streamParents() {
        // Nil parents are filtered out, so the stream holds zero, one or two ids.
        return Stream.of(father, mother).filter(p -> !Util.NIL_UUID.equals(p));
    }

    public Stream<UUID> streamChildren() {
        return children.stream();
    }

    public Stream<FamilyTreeNode> getChildren() {
        // Child ids without a node in the tree are dropped from the result.
        return children.stream().map(root::getOrEmpty).flatMap(Optional::stream);
    }

    public Collection<UUID> siblings() {
        Set<UUID> out = new LinkedHashSet<>();
        // The union of both parents' child sets, so half-siblings count too. This entry is removed
        // afterwards, since it is in its parents' sets.
        streamParents().forEach(p -> root.getOrEmpty(p).ifPresent(parent -> out.addAll(parent.children)));
        out.remove(id);
        return out;
    }

    /** Blood relatives up to the given number of steps along parent and child links. */
    public Stream<UUID> getAllRelatives(int depth) {
        // Breadth-first search that records the step count of each id when it is first reached.
        // With depth 2 it gives parents and children at step 1, then grandparents, siblings and
        // grandchildren at step 2. A depth of 0 or less gives nothing.
        Map<UUID, Integer> seen = new HashMap<>();
        ArrayDeque<UUID> queue = new ArrayDeque<>();
        seen.put(id, 0);
        queue.add(id);
        while (!queue.isEmpty()) {
            UUID current = queue.poll();
            int steps = seen.get(current);
            // Ids at the limit stay in the result but their own links are not followed.
            if (steps >= depth) continue;
            // Partner links are not followed, so a spouse is only found through a shared child or
            // parent.
            root.getOrEmpty(current).ifPresent(node -> Stream.concat(node.streamParents(), node.streamChildren()).forEach(next -> {
                if (!seen.containsKey(next)) {
                    seen.put(next, steps + 1);
                    queue.add(next);
                }
            }));
        }
        // This entry was seeded into seen so that cycles cannot revisit it; it is taken out of the
        // result here.
        seen.remove(id);
        return seen.keySet().stream();
    }

    /** Parents, children and siblings. */
    public boolean isFamilyMember(UUID other) {
        // Siblings are worked out again on each call, through both parents' child sets.
        return isParent(other) || children.contains(other) || siblings().contains(other);
    }

    public boolean isParent(UUID other) {
        // Nil never matches, so an entry with no parents does not count nil as its parent.
        return !Util.NIL_UUID.equals(other) && (father.equals(other) || mother.equals(other));
    }

    public boolean isRelative(UUID other) {
        // Three steps reach great-grandparents, aunts, uncles and nephews. Cousins are four steps
        // away (parent, grandparent, aunt, cousin), so they are not relatives here.
        return getAllRelatives(3).anyMatch(other::equals);
    }

    /** Gives this entry new parents: the first parent by its gender, the spouse in the other place (or none). */
    public void replaceParents(FamilyTreeNode parent, Optional<FamilyTreeNode> spouse) {
        // The old parents first drop this child, so they stop listing it once the links change.
        streamParents().forEach(old -> root.getOrEmpty(old).ifPresent(p -> p.children.remove(id)));
        UUID other = spouse.map(FamilyTreeNode::id).orElse(Util.NIL_UUID);
        // Only FEMALE takes the mother's place; any other gender, UNASSIGNED included, becomes the
        // father.
        if (parent.gender() == Gender.FEMALE) {
            mother = parent.id();
            father = other;
        } else {
            father = parent.id();
            mother = other;
        }
        parent.addChild(id);
        spouse.ifPresent(s -> s.addChild(id));
        root.setDirty();
    }

    /**
     * Unlike replaceParents, this leaves the old parents' child sets as they were.
     * rebuildChildLinks derives those sets again from the parent fields.
     */
    public void setParents(UUID newFather, UUID newMother) {
        father = newFather;
        mother = newMother;
        root.getOrEmpty(newFather).ifPresent(p -> p.addChild(id));
        root.getOrEmpty(newMother).ifPresent(p -> p.addChild(id));
        root.setDirty();
    }

    /**
     * Marks nothing dirty, so the caller must do it; the methods in the tree and this class that
     * call it do.
     */
    void addChild(UUID child) {
        children.add(child);
    }

    void clearChildren() {
        children.clear();
    }

    /**
     * The tree calls this on each remaining node after removing an entry. Losing the live partner
     * resets the state to SINGLE, while clearing widowedPartner leaves the state unchanged.
     */
    void forget(UUID removed) {
        children.remove(removed);
        if (father.equals(removed)) father = Util.NIL_UUID;
        if (mother.equals(removed)) mother = Util.NIL_UUID;
        if (partner.equals(removed)) {
            partner = Util.NIL_UUID;
            relationshipState = RelationshipState.SINGLE;
        }
        if (widowedPartner.equals(removed)) widowedPartner = Util.NIL_UUID;
    }

    public boolean isDeceased() {
        return deceased;
    }

    public void setDeceased(boolean deceased) {
        this.deceased = deceased;
        root.setDirty();
    }

    public boolean isRevivalWhitelisted() {
        return revivalWhitelisted;
    }

    public void setRevivalWhitelisted(boolean whitelisted) {
        revivalWhitelisted = whitelisted;
        root.setDirty();
    }

    public Optional<CompoundTag> getRevivalData() {
        return Optional.ofNullable(revivalData);
    }

    /** Keeps the whole entity for a later revival, and a villager's looks apart from it. */
    public void setRevivalData(Entity entity) {
        // Problems found while writing the entity are discarded. The level's registry access lets
        // registry-backed values be encoded.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, entity.level().registryAccess());
        entity.save(output);
        revivalData = output.buildResult();
        // For an entity that is not villager-like, any appearance data saved earlier stays as it
        // was.
        if (entity instanceof VillagerLike<?> villager) {
            appearanceData = appearanceOf(villager);
        }
        root.setDirty();
    }

    private static CompoundTag appearanceOf(VillagerLike<?> villager) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Skin", villager.getSkin());
        tag.putString("Hair", villager.getHair());
        tag.putString("HairStyle", villager.getHairStyleId());
        tag.putInt("SkinColor", villager.getSkinDye());
        tag.putInt("HairColor", villager.getHairDye());
        tag.putInt("EyeColor", villager.getEyeDye());
        tag.putInt("EyeColorLeft", villager.getEyeLeftDye());
        tag.putInt("Gender", villager.getGenetics().getGender().getId());
        // One float per gene, under the key "Gene" followed by the gene's key.
        for (Genetics.GeneType gene : Genetics.GENES) {
            tag.putFloat("Gene" + gene.key(), villager.getGenetics().getGene(gene));
        }
        // Stored as the enum ordinal, so reading it back relies on the same constant order.
        tag.putInt("AgeState", villager.getAgeState().ordinal());
        return tag;
    }

    public boolean hasAppearanceData() {
        return appearanceData != null;
    }

    public Optional<CompoundTag> getAppearanceData() {
        return Optional.ofNullable(appearanceData);
    }

    public void recordReviver(UUID rescuer) {
        lastRevivalRescuer = rescuer;
        root.setDirty();
    }

    public UUID lastRevivalRescuer() {
        return lastRevivalRescuer;
    }

    public void queueRevivalThanks(UUID victim, UUID rescuer, int hearts) {
        CompoundTag thanks = new CompoundTag();
        thanks.store("victim", UUIDUtil.CODEC, victim);
        thanks.store("rescuer", UUIDUtil.CODEC, rescuer);
        thanks.putInt("hearts", hearts);
        thanks.putBoolean("celebrated", false);
        // Appended to the queue; each entry starts with celebrated set to false.
        revivalThanks.add(thanks);
        root.setDirty();
    }

    /**
     * The live list: changes made through it, like changes to familyEmotions below, do not mark
     * the tree dirty.
     */
    public ListTag revivalThanks() {
        return revivalThanks;
    }

    public void queueSurname(String surname) {
        pendingSurname = surname;
        root.setDirty();
    }

    /** The surname waiting to be applied, cleared as it is taken; null when none waits. */
    public String takePendingSurname() {
        // Can be taken only once: a second call returns null, and the tree is marked dirty only
        // when something was taken.
        String taken = pendingSurname;
        if (taken != null) {
            pendingSurname = null;
            root.setDirty();
        }
        return taken;
    }

    public CompoundTag familyEmotions() {
        return familyEmotions;
    }

    /** A player who killed this entry or one of its parents (noted on the victim) may not adopt it. */
    public boolean blocksAdoptionBy(UUID adopter) {
        // Example: player P killed mother M, so M's set holds P. Her child C then blocks P through
        // streamParents, as it would if P were in C's own set.
        return parentKillers.contains(adopter)
                || streamParents().anyMatch(p -> root.getOrEmpty(p).filter(parent -> parent.parentKillers.contains(adopter)).isPresent());
    }

    public void recordParentKiller(UUID killer) {
        // A duplicate killer is ignored by the set, but the tree is still marked dirty.
        parentKillers.add(killer);
        root.setDirty();
    }
}
