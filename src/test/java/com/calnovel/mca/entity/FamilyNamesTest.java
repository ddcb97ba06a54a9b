/*
 * Checks how surnames are given and spread. New people get a generated surname, and newcomers and
 * joining players take one from their family-tree node. Marriage and adoption pass a surname on,
 * and both the /mca surname command and the editor sync request rename across the tree. All tests
 * share the level's FamilyTree and one static counter, next, which spaces spawn positions and
 * keeps player names unique. Random or distinct UUIDs keep each test's tree nodes apart.
 */
package com.calnovel.mca.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.Config;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.client.render.VillagerRenderState;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.entity.ai.relationship.RelationshipState;
import com.calnovel.mca.network.c2s.VillagerEditorSyncRequest;
import com.calnovel.mca.network.s2c.PlayerDataMessage;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.calnovel.mca.server.world.data.PlayerSaveData;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;
import com.mojang.brigadier.StringReader;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.selector.EntitySelectorParser;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class FamilyNamesTest {
    /**
     * next is advanced by each spawn and each generated player name, and never reset between
     * tests.
     */
    private static int next;

    static {
        // The static block runs once, before any test, and flattens a 45-block area around x 1040,
        // z 145.
        TestServer.flat(new BlockPos(1040, 64, 145), 45);
    }

    static VillagerEntityMCA person() {
        // Each call steps x by 2: the first spawn lands at 1000, the next at 1002, and so on, all
        // at z 150.
        return EntitiesMCA.PERSON.spawn(TestServer.level(), new BlockPos(1000 + next++ * 2, 64, 150), EntitySpawnReason.NATURAL);
    }

    static FamilyTree tree() {
        return FamilyTree.get(TestServer.level());
    }

    static VillagerEntityMCA joinAs(FamilyTreeNode node, String name) {
        // The builder reuses the node's UUID, so the built person is attached to that existing
        // tree node, and the ages asserted later come from the -24000 set here.
        VillagerEntityMCA person = VillagerFactory.newVillager(TestServer.level()).withUUID(node.id()).withName(name)
                .withGender(Gender.FEMALE).withAge(-24000).withPosition(new Vec3(1000 + next++ * 2, 64, 140)).build();
        // Callers check the name right after this returns, so the surname is already applied once
        // the person is added.
        TestServer.level().addFreshEntity(person);
        return person;
    }

    static ServerPlayer player(String name) {
        return TestServer.join(name, new Vec3(1000, 64, 120));
    }

    @Test
    void aNewPersonGetsAFamilySurname() throws Exception {
        VillagerEntityMCA person = person();
        // The display name, tracked last name and tree entry all combine the same parts. The
        // initial form keeps only the surname's first letter, so Mira Quill would read Mira Q.
        String first = FamilyNames.firstName(person), surname = FamilyNames.lastName(person);
        assertFalse(surname.isBlank());
        assertEquals(first + " " + surname, person.getName().getString());
        assertEquals(surname, person.getTrackedValue(VillagerLike.LAST_NAME));
        assertEquals(first + " " + surname, person.getRelationships().getFamilyEntry().getName());
        assertEquals(first + " " + surname.charAt(0) + ".", FamilyNames.initialName(person));
        // An entity selector searching by the first name alone must still find the person.
        assertTrue(new EntitySelectorParser(new StringReader("@e[name=" + first + "]")).parse()
                .findEntities(TestServer.SERVER.createCommandSourceStack()).contains(person));
        person.setJumping(true);
        // The render state shows only the first name in the name tag, and a jumping person is
        // flagged as falling.
        VillagerRenderState state = (VillagerRenderState) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(person).createRenderState(person, 0);
        assertEquals(first, state.nameTag.getString());
        assertTrue(state.mcaFalling);
    }

    @Test
    void aNewcomerTakesItsFamilysSurname() {
        FamilyTreeNode mother = tree().getOrCreate(UUID.randomUUID(), "Ada Quill", Gender.FEMALE);
        // The child node starts with an empty name, so its surname can only come from its mother,
        // Ada Quill.
        FamilyTreeNode child = tree().getOrCreate(UUID.randomUUID(), "", Gender.FEMALE);
        child.setParents(UUID.randomUUID(), mother.id());
        VillagerEntityMCA person = joinAs(child, "Mira");
        assertEquals("Mira Quill", person.getName().getString());
        assertEquals("Quill", child.getSurname());
        assertEquals(-24000, person.getAge());
    }

    @Test
    void aJoiningPlayerTakesAQueuedSurname() {
        String name = "Surnamed" + next++;
        // The node is keyed by a UUID derived from the name, which the later join must reproduce
        // for the queued surname to apply.
        FamilyTreeNode node = tree().getOrCreate(new ServerPlayer(TestServer.SERVER, TestServer.level(), name, UUID.nameUUIDFromBytes(name.getBytes())));
        node.queueSurname("Stone");
        ServerPlayer player = player(name);
        assertEquals(name + " Stone", player.getCustomName().getString());
        // The surname is stored in the player's save data under MCAData, key LastName.
        assertEquals("Stone", PlayerSaveData.get(player).getEntityData().getCompoundOrEmpty("MCAData").getStringOr("LastName", ""));
        assertEquals("Stone", node.getSurname());
    }

    @Test
    void spousesShareASurname() {
        VillagerEntityMCA bride = person();
        ServerPlayer groom = player("Groom");
        bride.getRelationships().marry(groom);
        assertEquals("Groom " + FamilyNames.lastName(bride), groom.getCustomName().getString());
        // The groom must receive a player-data payload about himself that carries the bride's
        // surname.
        assertTrue(groom.getReceivedPayloads().stream().anyMatch(p -> p instanceof PlayerDataMessage m && m.uuid().equals(groom.getUUID())
                && m.nbt().getCompoundOrEmpty("MCAData").getStringOr("LastName", "").equals(FamilyNames.lastName(bride))));
    }

    @Test
    void anAdoptedChildTakesAParentsSurname() {
        VillagerEntityMCA parent = person(), child = person(), other = person();
        FamilyTreeNode entry = child.getRelationships().getFamilyEntry();
        // With a single parent, the child takes that parent's surname.
        entry.replaceParents(parent.getRelationships().getFamilyEntry(), Optional.empty());
        FamilyNames.inheritSurname(child);
        assertEquals(FamilyNames.lastName(parent), FamilyNames.lastName(child));

        // other's surname is set to a blank value, so the two parents no longer share a surname.
        // Inheriting then marks the child's surname disabled instead of picking one.
        FamilyNames.setSurname(other, " ");
        entry.replaceParents(parent.getRelationships().getFamilyEntry(), Optional.of(other.getRelationships().getFamilyEntry()));
        FamilyNames.inheritSurname(child);
        assertTrue(entry.isSurnameDisabled());
    }

    @Test
    void aFamilyRenameReachesTheWholeFamily() {
        VillagerEntityMCA grandma = person(), mother = person(), son = person(), wife = person(), stranger = person();
        // The tree is grandma, then mother, then son, with the son married to the wife. The absent
        // node is a second child of the mother that is not loaded as an entity, and the stranger
        // has no link.
        son.getRelationships().getFamilyEntry().setPartner(wife.getUUID(), RelationshipState.MARRIED_TO_VILLAGER);
        wife.getRelationships().getFamilyEntry().setPartner(son.getUUID(), RelationshipState.MARRIED_TO_VILLAGER);
        // Mother and grandma are given the son's surname, so all four start with the same one.
        FamilyNames.setSurname(mother, FamilyNames.lastName(son));
        FamilyNames.setSurname(grandma, FamilyNames.lastName(son));
        mother.getRelationships().getFamilyEntry().setParents(UUID.randomUUID(), grandma.getUUID());
        son.getRelationships().getFamilyEntry().setParents(UUID.randomUUID(), mother.getUUID());
        FamilyTreeNode absent = tree().getOrCreate(UUID.randomUUID(), "Lou", Gender.MALE);
        absent.setParents(UUID.randomUUID(), mother.getUUID());

        // The rename is issued for the son alone, by UUID, and must reach the whole family.
        TestServer.SERVER.getCommands().performPrefixedCommand(TestServer.SERVER.createCommandSourceStack(), "/mca surname " + son.getUUID() + " Renamed");
        for (VillagerEntityMCA member : List.of(grandma, mother, son, wife)) assertEquals("Renamed", FamilyNames.lastName(member));
        assertNotEquals("Renamed", FamilyNames.lastName(stranger));
        // The unloaded member takes the new surname when it joins later.
        assertEquals("Lou Renamed", joinAs(absent, "Lou").getName().getString());
    }

    @Test
    void aMemberWithoutASurnameTakesTheNewOneNotAnOldOne() {
        // The father sorts first and keeps another surname; the daughter has none yet.
        FamilyTreeNode father = tree().getOrCreate(new UUID(Long.MIN_VALUE, 1), "Ned", Gender.MALE);
        // The father's node keeps the surname Other, which must not be copied to the daughter.
        father.setNameParts("Ned", "Other");
        VillagerEntityMCA mother = person(), daughter = person();
        daughter.getRelationships().getFamilyEntry().setParents(father.id(), mother.getUUID());
        daughter.getRelationships().getFamilyEntry().setNameParts(FamilyNames.firstName(daughter), "");
        // The rename goes through the mother, and the daughter must end with Anew.
        TestServer.SERVER.getCommands().performPrefixedCommand(TestServer.SERVER.createCommandSourceStack(), "/mca surname " + mother.getUUID() + " Anew");
        assertEquals("Anew", FamilyNames.lastName(daughter));
    }

    @Test
    void anEditorRenameReachesTheTree() {
        VillagerEntityMCA person = person();
        ServerPlayer editor = player("Editor");
        // Op level 2 lets the editor's sync request change the person.
        TestServer.SERVER.getPlayerList().op(editor.getUUID(), 2);
        String first = FamilyNames.firstName(person);
        CompoundTag patch = new CompoundTag();
        // A custom name of first name plus Brook is split, and Brook is stored as the tree
        // surname.
        patch.store("CustomName", ComponentSerialization.CODEC, Component.literal(first + " Brook"));
        new VillagerEditorSyncRequest("sync", person.getUUID(), patch).handleServer(editor);
        assertEquals("Brook", person.getRelationships().getFamilyEntry().getSurname());

        CompoundTag off = new CompoundTag(), mca = new CompoundTag();
        // The SurnameDisabled flag under MCAData drops the surname, leaving the first name alone.
        mca.putBoolean("SurnameDisabled", true);
        off.put("MCAData", mca);
        new VillagerEditorSyncRequest("sync", person.getUUID(), off).handleServer(editor);
        assertEquals(first, person.getName().getString());
        assertTrue(person.getRelationships().getFamilyEntry().isSurnameDisabled());
    }

    @Test
    void aChildTakenInByAVillageCoupleTakesTheirSurname() {
        Config config = Config.getInstance();
        // The two daily chances are saved here and restored in finally.
        double letters = config.familyRequestChancePerDay, local = config.orphanLocalAdoptionChancePerDay;
        // Setting family requests to 0 and local adoption to 1 means only local adoption can
        // happen.
        config.familyRequestChancePerDay = 0;
        config.orphanLocalAdoptionChancePerDay = 1;
        // The bell sits at x 1060, z 175, inside the static flat area, which spans x 995 to 1085
        // and z 100 to 190.
        BlockPos bell = new BlockPos(1060, 64, 175);
        VillagerEntityMCA wife = EntitiesMCA.PERSON.spawn(TestServer.level(), bell.offset(2, 0, 2), EntitySpawnReason.COMMAND),
                husband = EntitiesMCA.PERSON.spawn(TestServer.level(), bell.offset(3, 0, 2), EntitySpawnReason.COMMAND),
                orphan = EntitiesMCA.PERSON.spawn(TestServer.level(), bell.offset(-2, 0, 2), EntitySpawnReason.COMMAND);
        try {
            TestServer.level().setBlockAndUpdate(bell, Blocks.BELL.defaultBlockState());
            Village village = VillageManager.get(TestServer.level()).createVillage(bell);
            wife.getRelationships().getFamilyEntry().setPartner(husband.getUUID(), RelationshipState.MARRIED_TO_VILLAGER);
            husband.getRelationships().getFamilyEntry().setPartner(wife.getUUID(), RelationshipState.MARRIED_TO_VILLAGER);
            // The husband takes the wife's surname, so the couple shares one.
            FamilyNames.setSurname(husband, FamilyNames.lastName(wife));
            // Giving the orphan a negative age and the CHILD state makes it a candidate for
            // adoption.
            orphan.setAge(-10000);
            orphan.setAgeState(AgeState.CHILD);
            for (VillagerEntityMCA resident : List.of(wife, husband, orphan)) resident.getResidency().setHomeVillage(village);
            // Up to 40 ticks are run, stopping early once the wife is recorded as a parent.
            for (int i = 0; i < 40 && !orphan.getRelationships().getFamilyEntry().isParent(wife.getUUID()); i++) TestServer.tick(1);
            // Adoption must make both spouses parents, and the orphan must take their shared
            // surname in both the entity and its tree node.
            assertTrue(orphan.getRelationships().getFamilyEntry().isParent(husband.getUUID()));
            assertEquals(FamilyNames.lastName(wife), FamilyNames.lastName(orphan));
            assertEquals(FamilyNames.lastName(wife), orphan.getRelationships().getFamilyEntry().getSurname());
        } finally {
            config.familyRequestChancePerDay = letters;
            config.orphanLocalAdoptionChancePerDay = local;
            List.of(wife, husband, orphan).forEach(VillagerEntityMCA::discard);
        }
    }
}
