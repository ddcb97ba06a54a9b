package com.calnovel.mca.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.network.c2s.GetVillagerRequest;
import com.calnovel.mca.network.c2s.VillagerEditorSyncRequest;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.calnovel.mca.server.world.data.PlayerSaveData;

import com.mojang.brigadier.StringReader;

import java.util.UUID;

import net.minecraft.commands.arguments.selector.EntitySelectorParser;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class FamilyNamesTest {
    private static int next;

    static VillagerEntityMCA person() {
        return EntitiesMCA.PERSON.spawn(TestServer.level(), new BlockPos(1000 + next++ * 2, 64, 150), EntitySpawnReason.NATURAL);
    }

    static FamilyTree tree() {
        return FamilyTree.get(TestServer.level());
    }

    /** A person who joins as the given family member, through the villager factory. */
    static VillagerEntityMCA joinAs(FamilyTreeNode node, String name) {
        VillagerEntityMCA person = VillagerFactory.newVillager(TestServer.level()).withUUID(node.id()).withName(name)
                .withGender(Gender.FEMALE).withAge(-24000).withPosition(new Vec3(1000 + next++ * 2, 64, 140)).build();
        TestServer.level().addFreshEntity(person);
        return person;
    }

    @Test
    void aJoiningPersonTakesAFamilySurnameEverywhere() {
        VillagerEntityMCA person = person();
        String surname = FamilyNames.lastName(person);
        assertFalse(surname.isBlank(), person.getName().getString());
        assertEquals(person.getName().getString(), FamilyNames.firstName(person) + " " + surname);
        assertEquals(surname, person.getTrackedValue(VillagerLike.LAST_NAME));
        assertEquals(person.getName().getString(), person.getRelationships().getFamilyEntry().getName());
        assertEquals(FamilyNames.firstName(person) + " " + surname.charAt(0) + ".", FamilyNames.initialName(person));
    }

    @Test
    void aNewcomerTakesTheSurnameItsFamilyAlreadyHas() {
        FamilyTreeNode mother = tree().getOrCreate(UUID.randomUUID(), "Ada Quill", Gender.FEMALE);
        FamilyTreeNode child = tree().getOrCreate(UUID.randomUUID(), "", Gender.FEMALE);
        child.setParents(UUID.randomUUID(), mother.id());
        VillagerEntityMCA person = joinAs(child, "Mira");
        assertEquals("Mira Quill", person.getName().getString());
        assertEquals("Quill", child.getSurname());
        assertEquals(-24000, person.getAge());
        assertEquals(Gender.FEMALE, person.getGenetics().getGender());
    }

    @Test
    void aPlayerTakesTheQueuedSurnameOnJoiningAndClientsAreTold() {
        String name = "Surnamed" + next++;
        FamilyTreeNode node = tree().getOrCreate(new ServerPlayer(TestServer.SERVER, TestServer.level(), name, UUID.nameUUIDFromBytes(name.getBytes())));
        node.queueSurname("Stone");
        ServerPlayer player = TestServer.join(name, new Vec3(1000, 64, 120));
        assertEquals(name + " Stone", player.getCustomName().getString());
        assertEquals("Stone", PlayerSaveData.get(player).getEntityData().getCompoundOrEmpty("MCAData").getStringOr("LastName", ""));
        assertEquals("Stone", node.getSurname());
    }

    @Test
    void spousesShareOneSurnameAndADisabledSideBlanksBoth() {
        VillagerEntityMCA bride = person();
        ServerPlayer groom = TestServer.join("Groom" + next++, new Vec3(1000, 64, 120));
        String surname = FamilyNames.lastName(bride);
        bride.getRelationships().marry(groom);
        assertEquals(groom.getPlainTextName() + " " + surname, groom.getCustomName().getString());

        VillagerEntityMCA a = person(), b = person();
        VillagerEntityMCA lower = a.getUUID().compareTo(b.getUUID()) < 0 ? a : b;
        String shared = FamilyNames.lastName(lower);
        a.getRelationships().marry(b);
        assertEquals(shared, FamilyNames.lastName(a));
        assertEquals(shared, FamilyNames.lastName(b));

        VillagerEntityMCA c = person(), d = person();
        FamilyNames.setSurname(c, " ");
        c.getRelationships().marry(d);
        assertTrue(FamilyNames.surnameDisabled(d));
        assertEquals(FamilyNames.firstName(d), d.getName().getString());
    }

    @Test
    void anAdoptedChildTakesAParentsSurnameUnlessAParentDisabledIt() {
        VillagerEntityMCA parent = person(), child = person(), other = person();
        FamilyTreeNode childEntry = child.getRelationships().getFamilyEntry();
        childEntry.replaceParents(parent.getRelationships().getFamilyEntry(), java.util.Optional.empty());
        FamilyNames.inheritSurname(child);
        assertEquals(FamilyNames.lastName(parent), FamilyNames.lastName(child));

        FamilyNames.setSurname(other, " ");
        childEntry.replaceParents(parent.getRelationships().getFamilyEntry(), java.util.Optional.of(other.getRelationships().getFamilyEntry()));
        FamilyNames.inheritSurname(child);
        assertTrue(childEntry.isSurnameDisabled());
    }

    @Test
    void aFamilyRenameReachesAncestorsDescendantsAndPartnersLoadedOrNot() {
        VillagerEntityMCA grandma = person(), mother = person(), son = person(), wife = person(), stranger = person();
        son.getRelationships().marry(wife);
        FamilyNames.setSurname(mother, FamilyNames.lastName(son));
        FamilyNames.setSurname(grandma, FamilyNames.lastName(son));
        mother.getRelationships().getFamilyEntry().setParents(UUID.randomUUID(), grandma.getUUID());
        son.getRelationships().getFamilyEntry().setParents(UUID.randomUUID(), mother.getUUID());
        FamilyTreeNode absent = tree().getOrCreate(UUID.randomUUID(), "Lou", Gender.MALE);
        absent.setParents(UUID.randomUUID(), mother.getUUID());
        String strangerName = stranger.getName().getString();

        FamilyNames.changeFamilySurname(son, "Renamed");
        for (VillagerEntityMCA member : new VillagerEntityMCA[]{grandma, mother, son, wife}) {
            assertEquals("Renamed", FamilyNames.lastName(member), member.getName().getString());
        }
        assertEquals(strangerName, stranger.getName().getString());
        assertEquals("Lou Renamed", joinAs(absent, "Lou").getName().getString());
    }

    @Test
    void anEditorRenameChangesTheTreeAndCanDisableTheSurname() {
        VillagerEntityMCA person = person();
        ServerPlayer editor = TestServer.join("Editor", new Vec3(1000, 64, 120));
        TestServer.SERVER.getPlayerList().op(editor.getUUID(), 2);
        String first = FamilyNames.firstName(person);
        CompoundTag patch = new CompoundTag();
        patch.store("CustomName", ComponentSerialization.CODEC, Component.literal(first + " Brook"));
        new VillagerEditorSyncRequest("sync", person.getUUID(), patch).handleServer(editor);
        assertEquals("Brook", person.getRelationships().getFamilyEntry().getSurname());
        assertEquals("Brook", person.getTrackedValue(VillagerLike.LAST_NAME));

        CompoundTag mca = new CompoundTag();
        mca.putBoolean("SurnameDisabled", true);
        CompoundTag off = new CompoundTag();
        off.put("MCAData", mca);
        new VillagerEditorSyncRequest("sync", person.getUUID(), off).handleServer(editor);
        assertEquals(first, person.getName().getString());
        assertTrue(person.getRelationships().getFamilyEntry().isSurnameDisabled());
        assertEquals(first, FamilyNames.initialName(person));
        assertTrue(GetVillagerRequest.getVillagerData(person).getCompoundOrEmpty("MCAData").getBooleanOr("SurnameDisabled", false));
    }

    @Test
    void theNameSelectorMatchesAPersonByFirstName() throws Exception {
        VillagerEntityMCA person = person();
        String first = FamilyNames.firstName(person);
        var found = new EntitySelectorParser(new StringReader("@e[name=" + first + "]")).parse().findEntities(TestServer.SERVER.createCommandSourceStack());
        assertTrue(found.contains(person));
        assertEquals(first + " (Guard)", FamilyNames.nameTag(person.getName().getString() + " (Guard)", person.getName().getString()));
    }
}
