/*
 * Drives this JVM's client and the test server through the mod's payloads, checking that each one
 * reaches its handler and changes the world, the family tree or the client's screens. Every test
 * starts with player, which lays ground at its own x in 7500..7999 and joins a player whose client
 * has no screen open. It then opens a screen and presses its buttons, or sends a payload directly,
 * and asserts on the state that results. press only sees the screen open at that moment, so a test
 * must open the screen or submenu before pressing its buttons. All tests share the one server
 * level L and are kept apart only by their x coordinates.
 */
package com.calnovel.mca.network;

import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.ClientKit;
import com.calnovel.mca.ClientProxy;
import com.calnovel.mca.MCAClient;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.client.gui.InteractScreen;
import com.calnovel.mca.client.gui.NativeInteractScreen;
import com.calnovel.mca.client.gui.VillagerEditorScreen;
import com.calnovel.mca.client.gui.VillagerReviverSearchScreen;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.network.c2s.DiscCordFinishedMessage;
import com.calnovel.mca.network.c2s.FreePrisonerMessage;
import com.calnovel.mca.network.c2s.VillagerEditorSyncRequest;
import com.calnovel.mca.network.c2s.VillagerReviverActionMessage;
import com.calnovel.mca.network.c2s.VillagerReviverActionMessage.Action;
import com.calnovel.mca.network.s2c.VillagerMessage;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.registry.ItemsMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.NativeSocial;
import com.calnovel.mca.server.VillageMusic;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.PlayerSaveData;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;
import com.mrbysco.disccord.item.DiscCordItem;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Payloads between this JVM's client and the server, through their codecs (x 7500..7999). */
class NetworkTest {
    /**
     * Entities spawned here stay in the shared level until discarded, so tests remove what they
     * spawn once their checks are done.
     */
    static final ServerLevel L = TestServer.level();

    /** A player at x on flat ground, played by this JVM's client. */
    static ServerPlayer player(String name, int x) {
        // Ground is laid before the join, so the player arrives standing at y 64 at the centre of
        // block x.
        TestServer.flat(new BlockPos(x, 64, 0), 8);
        ServerPlayer player = TestServer.join(name, new Vec3(x + 0.5, 64, 0.5));
        // The player starts empty-handed; tests below put exactly the item they need into a hand
        // and check counts against it.
        player.getInventory().clearContent();
        // Closes any screen left open on the client, so press only finds buttons of a screen this
        // test opens.
        TestServer.client(player).gui.setScreen(null);
        return player;
    }

    /**
     * Spawns the villager two blocks south of the row a player made by player(name, x) stands on,
     * close enough for that player's orders to reach it.
     */
    static VillagerEntityMCA person(int x) {
        return EntitiesMCA.PERSON.spawn(L, new BlockPos(x, 64, 2), EntitySpawnReason.COMMAND);
    }

    /** Presses the open screen's button with that translation key. */
    static void press(String key) {
        // Takes the first child of the open screen that is a Button labelled by a translatable
        // component with exactly this key, and calls onPress on it; if none matches, it throws an
        // AssertionError naming the key.
        Minecraft.getInstance().gui.screen().children().stream()
                .filter(w -> w instanceof Button b && b.getMessage().getContents() instanceof TranslatableContents t && t.getKey().equals(key))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + key)).onPress();
    }

    /**
     * A PlayerDataMessage sent to the player is handled on the client, which can then answer that
     * player data by UUID; the server side also records the payload as the last one sent.
     */
    @Test
    void aPayloadCrossesAsADecodedCopyAndNeedsAConnectedClient() {
        ServerPlayer player = player("NetLink", 7500);
        CompoundTag data = new CompoundTag();
        data.putString("FirstName", "Lin");
        UUID someone = UUID.randomUUID();
        Network.sendToPlayer(new com.calnovel.mca.network.s2c.PlayerDataMessage(someone, data), player);
        assertEquals("Lin", MCAClient.getPlayerData(someone).orElseThrow().getStringOr("FirstName", ""));
        assertInstanceOf(com.calnovel.mca.network.s2c.PlayerDataMessage.class, player.getReceivedPayloads().getLast());
        // A payload whose type the network has no codec for is rejected with
        // IllegalArgumentException instead of being sent.
        assertThrows(IllegalArgumentException.class, () -> Network.sendToPlayer(new UnknownPayload(), player));
        // Without a client nobody sends: the request is dropped, not handled.
        Connection.disconnectLocal();
        // The count is taken after the disconnect, so a handled request and its answer would raise
        // it; an unchanged count shows the request went nowhere.
        int before = player.getReceivedPayloads().size();
        Network.sendToServer(new com.calnovel.mca.network.c2s.GetVillageRequest());
        assertEquals(before, player.getReceivedPayloads().size());
    }

    /**
     * Its type id is never registered, which gives sendToPlayer a payload it cannot encode.
     */
    record UnknownPayload() implements HandleablePayload {
        @Override
        public Type<UnknownPayload> type() {
            return new Type<>(com.calnovel.mca.MCA.locate("unknown"));
        }
    }

    /**
     * Opens InteractScreen on a fresh villager and walks through its buttons: gift, then the
     * command submenu with follow, stay, move, set home, ride and hangout. It ends by checking
     * that an order given from too far away leaves the villager's move state as it was.
     */
    @Test
    void theInteractScreenShowsTheFamilyAndItsButtonsOrderTheVillager() {
        ServerPlayer player = player("NetTalk", 7520);
        VillagerEntityMCA villager = person(7521);
        FamilyTree tree = FamilyTree.get(L);
        UUID mother = UUID.randomUUID();
        // The mother exists only as a family tree node, not as an entity, so her name in
        // getFamilyData below has to come from the server's tree.
        tree.getOrCreate(mother, "Mira", Gender.FEMALE);
        villager.getRelationships().getFamilyEntry().setParents(new UUID(0, 0), mother);
        Minecraft client = Minecraft.getInstance();
        client.gui.setScreen(new InteractScreen(villager));
        assertTrue(client.extractGui().shows("gui.interact.family.mother"));
        assertEquals("Mira", ClientProxy.getNetworkHandler().getFamilyData().getStringOr("mother", ""));
        // Two loaves, so that after the gift the count of 1 shows exactly one item was taken from
        // the hand.
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BREAD, 2));
        press("gui.interact.gift");
        assertEquals(1, player.getMainHandItem().getCount());
        // command is pressed first because follow, stay and the other orders below are only found
        // after it.
        press("gui.interact.command");
        press("gui.interact.follow");
        assertEquals(MoveState.FOLLOW, villager.getVillagerBrain().getMoveState());
        press("gui.interact.stay");
        assertEquals(MoveState.STAY, villager.getVillagerBrain().getMoveState());
        // Puts the villager back to MOVE; the out-of-range check at the end expects this state to
        // stay unchanged.
        press("gui.interact.move");
        // With a free bed by the player, the villager takes it as its home.
        BlockPos bed = new BlockPos(7518, 64, 2);
        // The head half goes at bed and the foot half one block south of it; the home assertion
        // expects the head's position.
        L.setBlockAndUpdate(bed, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD));
        L.setBlockAndUpdate(bed.south(), Blocks.RED_BED.defaultBlockState());
        press("gui.interact.sethome");
        assertEquals(bed, villager.getResidency().getHome().orElseThrow().pos());
        // A saddled horse near the player carries the villager; pressed again it gets off.
        var horse = EntityType.HORSE.spawn(L, new BlockPos(7524, 64, 0), EntitySpawnReason.COMMAND);
        horse.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(Items.SADDLE));
        press("gui.interact.ride");
        assertSame(horse, villager.getVehicle());
        press("gui.interact.ride");
        assertNull(villager.getVehicle());
        // hangout is pressed before sethangout, which then leaves a Spot entry in the villager's
        // hangout state.
        press("gui.interact.hangout");
        press("gui.interact.sethangout");
        assertTrue(villager.getHangoutState().contains("Spot"));
        // Too far away, an order is not heard.
        villager.teleportTo(7540.5, 64, 2.5);
        press("gui.interact.command");
        press("gui.interact.stay");
        assertEquals(MoveState.MOVE, villager.getVillagerBrain().getMoveState());
        // Both entities are removed from the shared level so later tests do not meet them.
        horse.discard();
        villager.discard();
    }

    /**
     * Tramples a farmland block, gives a farmer the repair order, and ticks until the block is
     * farmland again.
     */
    @Test
    void theRepairButtonSendsAFarmerToRetillTrampledFarmland() {
        ServerPlayer player = player("NetRepair", 7960);
        BlockPos plot = new BlockPos(7962, 63, 2);
        L.setBlockAndUpdate(plot, Blocks.FARMLAND.defaultBlockState());
        // fallOn with a fall distance of 3.0 makes the player trample the plot, so it is no longer
        // farmland until the farmer retills it.
        L.getBlockState(plot).getBlock().fallOn(L, L.getBlockState(plot), plot, player, 3.0);
        VillagerEntityMCA farmer = person(7961);
        farmer.setProfession(BuiltInRegistries.VILLAGER_PROFESSION.getValueOrThrow(VillagerProfession.FARMER));
        // The old day time is saved so the finally block can restore it; 1000 is early morning in
        // the day cycle.
        long time = L.getDayTime();
        L.setDayTime(1000);
        try {
            Minecraft.getInstance().gui.setScreen(new InteractScreen(farmer));
            press("gui.interact.command");
            press("gui.interact.repair");
            // Ticks one at a time, at most 200 times, and stops as soon as the plot is farmland;
            // the assertion after it fails only if the farmer had not finished by then.
            for (int i = 0; i < 200 && !L.getBlockState(plot).is(Blocks.FARMLAND); i++) TestServer.tick(1);
            assertTrue(L.getBlockState(plot).is(Blocks.FARMLAND));
        } finally {
            L.setDayTime(time);
            farmer.discard();
        }
    }

    /**
     * The elect mayor button changes nothing for a plain player, and once the player is an
     * operator at level 4 it makes the resident villager mayor.
     */
    @Test
    void aRankedPlayerElectsAJoblessResidentMayor() {
        ServerPlayer player = player("NetElect", 7560);
        BlockPos bell = new BlockPos(7560, 64, -4);
        L.setBlockAndUpdate(bell, Blocks.BELL.defaultBlockState());
        // Creating the village at the bell's position gives the villager a home village, which is
        // then set as its residency.
        Village village = VillageManager.get(L).createVillage(bell);
        VillagerEntityMCA villager = person(7561);
        villager.getResidency().setHomeVillage(village);
        Minecraft.getInstance().gui.setScreen(new InteractScreen(villager));
        press("gui.interact.command");
        press("gui.interact.elect.mayor");
        // assertNotSame against the registry's MAYOR: the request from a player without rights
        // must leave the profession alone.
        assertNotSame(ProfessionsMCA.MAYOR, villager.getProfession());
        // Level 4 is the highest operator level; the command submenu is still open, so the elect
        // button is pressed again without reopening anything.
        TestServer.SERVER.getPlayerList().op(player.getUUID(), 4);
        press("gui.interact.elect.mayor");
        assertSame(ProfessionsMCA.MAYOR, villager.getProfession());
        villager.discard();
    }

    /**
     * A right click on a vanilla villager opens NativeInteractScreen for that entity; pressing
     * follow closes the screen and leaves the villager in a state NativeSocial reports as movement
     * or conversation.
     */
    @Test
    void aVanillaVillagerOpensTheNativeScreenWhoseOrdersCloseIt() {
        ServerPlayer player = player("NetNative", 7600);
        var villager = EntityType.VILLAGER.spawn(L, new BlockPos(7601, 64, 1), EntitySpawnReason.COMMAND);
        villager.interact(player, InteractionHand.MAIN_HAND);
        Minecraft client = Minecraft.getInstance();
        assertInstanceOf(NativeInteractScreen.class, client.gui.screen());
        // The cast shows NativeInteractScreen is an InteractScreen; the ids match the entity the
        // player clicked.
        assertEquals(villager.getId(), ((InteractScreen) client.gui.screen()).getVillager().getId());
        press("gui.interact.follow");
        assertNull(client.gui.screen());
        assertTrue(NativeSocial.hasMovementOrConversation(villager));
        villager.discard();
    }

    /**
     * Opens the editor screen on a villager, then sends the same Age and Health patch twice, first
     * without and then with the editor item in the main hand.
     */
    @Test
    void theEditorLoadsTheVillagerAndKeepsOnlyEditableKeysOfAnEdit() {
        ServerPlayer player = player("NetEdit", 7640);
        VillagerEntityMCA villager = person(7641);
        Minecraft client = Minecraft.getInstance();
        // The screen loads the villager's data by UUID; the read below finds the villager's own
        // UUID in it.
        client.gui.setScreen(new VillagerEditorScreen(villager.getUUID(), player.getUUID(), false, true));
        VillagerEditorScreen editor = (VillagerEditorScreen) client.gui.screen();
        assertEquals(villager.getUUID(), editor.getVillagerData().read("UUID", net.minecraft.core.UUIDUtil.CODEC).orElseThrow());
        CompoundTag patch = new CompoundTag();
        // Age -100 is expected to be applied, while Health 1.0 is expected to be dropped, leaving
        // health at its maximum.
        patch.putInt("Age", -100);
        patch.putFloat("Health", 1.0f);
        // Without the editor in hand (and no cheats) the edit is refused.
        Network.sendToServer(new VillagerEditorSyncRequest("sync", villager.getUUID(), patch));
        assertEquals(0, villager.getAge());
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ItemsMCA.VILLAGER_EDITOR));
        // Spot is written on the server villager after the screen has loaded, so the edit has to
        // keep the live hangout spot instead of overwriting it.
        villager.getHangoutState().putLong("Spot", 7L);
        Network.sendToServer(new VillagerEditorSyncRequest("sync", villager.getUUID(), patch));
        assertEquals(-100, villager.getAge());
        assertEquals(7L, villager.getHangoutState().getLongOr("Spot", 0L), "the edit keeps the hangout spot");
        assertEquals(villager.getMaxHealth(), villager.getHealth());
        // The open client editor now shows the new age, so the edited villager's data was sent
        // back to the screen.
        assertEquals(-100, editor.getVillagerData().getIntOr("Age", 0));
        villager.discard();
    }

    /**
     * Kills a named villager and then drives the reviver through each of its actions. Requests
     * without the staff do nothing; the search screen finds the dead villager by name; a right
     * click stars its row and a click on the name revives it. After a second death, the ✕ button
     * deletes its tree entry once the deletion is confirmed.
     */
    @Test
    void theReviverFindsTheDeadRevivesDeletesAndWhitelists() {
        ServerPlayer player = player("NetRevive", 7700);
        VillagerEntityMCA dead = person(7701);
        dead.setCustomName(Component.literal("Zedediah Quill"));
        UUID id = dead.getUUID();
        // The family tree node carries the name the search results show.
        FamilyTree.get(L).getOrCreate(dead).setName("Zedediah Quill");
        dead.hurtServer(L, L.damageSources().generic(), 1000);
        // Minecraft removes a dead mob after its 20-tick death animation, so 25 ticks pass before
        // the reviver looks for it.
        TestServer.tick(25);
        // Without the Staff of Life in hand (or cheats) the reviver's requests do nothing.
        for (Action action : List.of(Action.REVIVE, Action.TOGGLE_WHITELIST, Action.DELETE)) Network.sendToServer(new VillagerReviverActionMessage(id, action));
        // Checks both outcomes at once: no entity was brought back and the whitelist flag is still
        // off. DELETE was sent last, and the row is still there for orElseThrow.
        assertTrue(L.getEntity(id) == null && !FamilyTree.get(L).getOrEmpty(id).orElseThrow().isRevivalWhitelisted());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemsMCA.STAFF_OF_LIFE));
        Minecraft client = Minecraft.getInstance();
        client.gui.setScreen(new VillagerReviverSearchScreen());
        // Lower-case search text still finds the capitalised name.
        client.type("zedediah");
        assertTrue(client.extractGui().shows("Zedediah Quill"));
        // A right click on the row's star whitelists; a click on the name revives and closes.
        client.mouseClicked(client.gui.screen().width / 2 + 70, client.gui.screen().height / 2 - 40, 1);
        assertTrue(FamilyTree.get(L).getOrEmpty(id).orElseThrow().isRevivalWhitelisted());
        assertTrue(client.extractGui().shows("★"));
        ClientKit.press("Zedediah Quill");
        assertNull(client.gui.screen());
        // A squared distance under 4 means the revived villager stands within 2 blocks of the
        // player.
        assertTrue(L.getEntity(id) instanceof VillagerEntityMCA back && back.isAlive() && back.distanceToSqr(player) < 4);
        assertFalse(FamilyTree.get(L).getOrEmpty(id).orElseThrow().isDeceased());
        // Only the dead can be deleted; the row's ✕ asks first.
        Network.sendToServer(new VillagerReviverActionMessage(id, Action.DELETE));
        assertTrue(FamilyTree.get(L).getOrEmpty(id).isPresent());
        ((VillagerEntityMCA) L.getEntity(id)).hurtServer(L, L.damageSources().generic(), 1000);
        TestServer.tick(25);
        client.gui.setScreen(new VillagerReviverSearchScreen());
        client.type("zedediah");
        // The ✕ opens a confirmation whose yes button carries the key pressed next; after it, both
        // the tree entry and the row are gone.
        ClientKit.press("✕");
        ClientKit.press("gui.villager_reviver.delete.yes");
        assertTrue(FamilyTree.get(L).getOrEmpty(id).isEmpty());
        assertFalse(client.extractGui().shows("Zedediah Quill"));
        // The screen is closed for the tests that follow.
        client.gui.setScreen(null);
    }

    /**
     * Revives from tree nodes that have no saved revival data. A node with only a name and a
     * gender is refused with the not_deceased message, while a node with parents set comes back as
     * a new villager bearing its name.
     */
    @Test
    void aDeadRowWithoutSavedDataComesBackAsANewVillagerUnlessNothingIsKnown() {
        ServerPlayer player = player("NetRebuild", 7740);
        FamilyTree tree = FamilyTree.get(L);
        UUID known = UUID.randomUUID();
        var node = tree.getOrCreate(known, "Orla Finch", Gender.FEMALE);
        node.setParents(UUID.randomUUID(), new UUID(0, 0));
        node.setDeceased(true);
        UUID unknown = UUID.randomUUID();
        // This node has no parents set; it is marked deceased, yet the reviver still answers with
        // not_deceased.
        tree.getOrCreate(unknown, "Nobody", Gender.MALE).setDeceased(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemsMCA.STAFF_OF_LIFE));
        Network.sendToServer(new VillagerReviverActionMessage(unknown, Action.REVIVE));
        assertNull(L.getEntity(unknown));
        // The overlay is matched against the translated text of the key, because only the
        // overlay's string is compared.
        assertTrue(player.getReceivedOverlays().getLast().getString().contains(net.minecraft.network.chat.Component.translatable("gui.villager_reviver.error.not_deceased").getString()));
        Network.sendToServer(new VillagerReviverActionMessage(known, Action.REVIVE));
        assertTrue(L.getEntity(known) instanceof VillagerEntityMCA back && back.getName().getString().equals("Orla Finch"));
        L.getEntity(known).discard();
    }

    /**
     * With no rights, a free prisoner request gets no prison overlay; an operator at level 4 gets
     * the no_exit message, and the client receives the village data again.
     */
    @Test
    void onlyAMayorOrCheaterMayFreePrisonersAndTheVillageViewIsResent() {
        ServerPlayer player = player("NetPrison", 7800);
        BlockPos bell = new BlockPos(7800, 64, -4);
        L.setBlockAndUpdate(bell, Blocks.BELL.defaultBlockState());
        Village village = VillageManager.get(L).createVillage(bell);
        Network.sendToServer(new FreePrisonerMessage(village.getId(), UUID.randomUUID()));
        // The prisoner UUID is random; this check only asks whether any prison-related overlay
        // reached a player without rights.
        assertTrue(player.getReceivedOverlays().stream().noneMatch(c -> c.getString().contains("prison")));
        TestServer.SERVER.getPlayerList().op(player.getUUID(), 4);
        Network.sendToServer(new FreePrisonerMessage(village.getId(), UUID.randomUUID()));
        // With operator rights the request gets past the permission check and is answered with the
        // no_exit message.
        assertTrue(player.getReceivedOverlays().getLast().getString().contains(net.minecraft.network.chat.Component.translatable("gui.blueprint.prison.no_exit").getString()));
        // The village name turning up in the client's village data shows the view was sent again
        // after the request.
        assertEquals(village.getName(), ClientProxy.getNetworkHandler().getVillageData().getStringOr("name", ""));
    }

    /**
     * Three jukeboxes each get a disc and a DiscCordFinishedMessage. Only the playback copy 2
     * blocks from the player is cleared; the same copy 70 blocks away and the plain disc 4 blocks
     * away are kept.
     */
    @Test
    void aFinishedDiscCordTrackClearsOnlyANearbyVillagePlaybackCopy() {
        player("NetDisc", 7850);
        // copy is the village playback form made by playbackCopy; own is a plain stack of the same
        // kind of item.
        ItemStack copy = VillageMusic.playbackCopy(new ItemStack(new DiscCordItem(new Item.Properties())));
        ItemStack own = new ItemStack(new DiscCordItem(new Item.Properties()));
        BlockPos near = new BlockPos(7852, 64, 0), far = new BlockPos(7920, 64, 0), mine = new BlockPos(7854, 64, 0);
        for (BlockPos pos : new BlockPos[]{near, far, mine}) {
            L.setBlockAndUpdate(pos, Blocks.JUKEBOX.defaultBlockState());
            ((JukeboxBlockEntity) L.getBlockEntity(pos)).setTheItem((pos == mine ? own : copy).copy());
            Network.sendToServer(new DiscCordFinishedMessage(pos));
        }
        assertTrue(((JukeboxBlockEntity) L.getBlockEntity(near)).getTheItem().isEmpty());
        assertFalse(((JukeboxBlockEntity) L.getBlockEntity(far)).getTheItem().isEmpty());
        assertFalse(((JukeboxBlockEntity) L.getBlockEntity(mine)).getTheItem().isEmpty());
    }

    /**
     * A newcomer whose save data already holds a first name joins while the watcher is online, and
     * the watcher's client receives that data. A VillagerMessage then lands in the watcher's chat
     * as the speaker and the line joined.
     */
    @Test
    void joiningPlayersSwapTheirDataAndVillagerLinesReachTheClientsChat() {
        ServerPlayer watcher = player("NetWatch", 7900);
        // The assertion below expects the joined player to carry this name-derived id, so that its
        // saved data is found.
        UUID newcomer = UUID.nameUUIDFromBytes("NetNewcomer".getBytes());
        CompoundTag saved = new CompoundTag();
        saved.putString("FirstName", "Nell");
        PlayerSaveData.get(L, newcomer).setEntityData(saved);
        TestServer.join("NetNewcomer", new Vec3(7902.5, 64, 0.5));
        assertEquals("Nell", MCAClient.getPlayerData(newcomer).orElseThrow().getStringOr("FirstName", ""));
        Network.sendToPlayer(new VillagerMessage(Component.literal("Golem: "), Component.literal("Halt"), UUID.randomUUID()), watcher);
        // The speaker prefix and the line are joined with nothing added between them.
        assertEquals("Golem: Halt", Minecraft.getInstance().player.getChat().getLast().getString());
    }
}
