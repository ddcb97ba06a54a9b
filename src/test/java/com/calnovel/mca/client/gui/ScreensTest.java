/*
 * Opens each mod screen on this JVM's client, drives it with keys, typed text and presses on
 * labelled widgets, and checks what it draws through extractGui. It also checks what changed in
 * the config, the settings file, the player data or the server-side entities. A new instance per
 * test runs the field initializers again; join finds the player by a UUID derived from the name,
 * so ScreenTester is reused. The AfterEach closes whatever screen is left. Tests that change
 * shared config or player data put it back, and some do so in a finally block.
 */
package com.calnovel.mca.client.gui;

import static com.calnovel.mca.ClientKit.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.ClientKit;
import com.calnovel.mca.Config;
import com.calnovel.mca.MCAClient;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.client.book.BookText;
import com.calnovel.mca.client.gui.widget.DropdownWidget;
import com.calnovel.mca.client.gui.widget.ToggleableTextureButtonWidget;
import com.calnovel.mca.client.tts.resources.OnlineLanguageMap;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.s2c.MedicalInsuranceResponse;
import com.calnovel.mca.network.s2c.OpenDestinyScreen;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.registry.ItemsMCA;
import com.google.gson.JsonParser;

import dev.dyslexic.cinematic.client.HeldBookStation;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;

import loader.Loader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ScreensTest {
    /**
     * 2 is GLFW's Control modifier bit, passed with a key code to keyPressed.
     */
    private static final int CTRL = 2;
    private final ServerPlayer player = TestServer.join("ScreenTester", new Vec3(8500, 64, 0));
    private final Minecraft client = TestServer.client(player);

    @AfterEach
    void close() {
        client.gui.setScreen(null);
    }

    /** Replaces the focused text field's text, with the Ctrl+A shortcut. */
    private void retype(String text) {
        client.keyPressed(4, CTRL);
        client.type(text);
    }

    private <T> T widgetOf(Class<T> type) {
        // The first child of the given type is used; orElseThrow fails the test if the screen has
        // none.
        return client.gui.screen().children().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    @Test
    void configScreenFromTheModListTogglesChecksAndSaves() throws Exception {
        Config config = Config.getInstance();
        config.enableCorpses = true;
        // The current value is kept so the end of the test can restore it and save it again.
        int infectionTime = config.infectionTime;
        // The mod list's config screen factory for mca is called with a null parent screen.
        client.gui.setScreen(Loader.CONFIG_SCREENS.get("mca").apply(null));
        assertInstanceOf(McaConfigScreen.class, client.gui.screen());
        press("gui.search");
        client.type("my submissions");
        // A toggle is pressed by its current label, so pressing ON turns the option off.
        press("Show my submissions: ON");
        assertFalse(config.showOwnLibrarySubmissions);
        // The change is also written to the settings file right away, not only kept in memory.
        assertFalse(JsonParser.parseString(Files.readString(Config.getPath())).getAsJsonObject().get("showOwnLibrarySubmissions").getAsBoolean());
        press("Show my submissions: OFF");
        assertTrue(config.showOwnLibrarySubmissions);
        // The player-animation option shows only with the animation mod.
        retype("animations");
        // The animation mod is not installed here, so the option is absent even though the search
        // matches it.
        assertFalse(client.extractGui().shows("Use CPA"));

        // Corpses go off at once, but on only after a yes; the creative tabs follow.
        CreativeModeTabs.tryRebuildTabContents(true, TestServer.level().registryAccess());
        retype("corpses");
        press("Corpses: ON");
        assertFalse(config.enableCorpses);
        assertTrue(CreativeModeTabs.tryRebuildTabContents(true, TestServer.level().registryAccess()));
        // The toggle makes the next call rebuild (true), and the call after it finds nothing to
        // rebuild (false).
        assertFalse(CreativeModeTabs.tryRebuildTabContents(true, TestServer.level().registryAccess()));
        press("Corpses: OFF");
        press("gui.no");
        // Declining the confirm leaves corpses off.
        assertFalse(config.enableCorpses);
        press("gui.search");
        client.type("corpses");
        press("Corpses: OFF");
        assertInstanceOf(ConfirmScreen.class, client.gui.screen());
        press("gui.yes");
        assertTrue(config.enableCorpses);

        // Numbers are checked before they are kept.
        press("gui.search");
        client.type("infection time");
        press("infection Time: " + infectionTime);
        press("infection Time");
        // Ctrl with key 4 selects all, so the typed text replaces the old value; a non-number is
        // refused when saving.
        retype("soon");
        press("Save");
        assertTrue(client.extractGui().shows("Invalid value"));
        press("infection Time");
        retype(String.valueOf(infectionTime + 1));
        press("Save");
        // A valid number is kept, and the screen returns to the config list.
        assertEquals(infectionTime + 1, config.infectionTime);
        assertInstanceOf(McaConfigScreen.class, client.gui.screen());
        config.infectionTime = infectionTime;
        // The original value is restored and saved, so the file matches it for later tests.
        config.save();
    }

    @Test
    void staffOfLifeOpensTheReviverWhoseBatchActionsAskFirst() {
        // Using the staff with the client's player opens the reviver screen on the client.
        new ItemStack(ItemsMCA.STAFF_OF_LIFE).use(client.level, client.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(VillagerReviverSearchScreen.class, client.gui.screen());
        press("gui.villager_reviver.all");
        // The all action first asks to confirm, and cancel returns to the same search screen.
        assertInstanceOf(ConfirmScreen.class, client.gui.screen());
        press("gui.cancel");
        assertInstanceOf(VillagerReviverSearchScreen.class, client.gui.screen());
    }

    @Test
    void editorItemOpensThePersonOrNativeEditor() {
        var golem = EntityType.IRON_GOLEM.spawn(TestServer.level(), new BlockPos(8506, 64, 4), EntitySpawnReason.COMMAND);
        ItemStack editor = new ItemStack(ItemsMCA.VILLAGER_EDITOR);
        editor.interactLivingEntity(client.player, golem, InteractionHand.MAIN_HAND);
        assertInstanceOf(NativeVillagerEditorScreen.class, client.gui.screen());
        GuiGraphicsExtractor shown = client.extractGui();
        // For a golem the native editor shows no body page, no randomize button and no
        // professions.
        assertFalse(shown.shows("gui.villager_editor.page.body") || shown.shows("gui.villager_editor.randomize"));
        assertFalse(shown.shows("entity.minecraft.villager.farmer"));
        // A vanilla villager's profession is set on the server at once.
        player.setItemSlot(EquipmentSlot.MAINHAND, editor.copy());
        var villager = EntityType.VILLAGER.spawn(TestServer.level(), new BlockPos(8504, 64, 4), EntitySpawnReason.COMMAND);
        editor.interactLivingEntity(client.player, villager, InteractionHand.MAIN_HAND);
        press("entity.minecraft.villager.farmer");
        // The farmer press has already reached the server villager when the next line runs, with
        // no ticks in between.
        assertEquals("farmer", villager.getVillagerData().profession().unwrapKey().orElseThrow().identifier().getPath());

        VillagerEntityMCA person = EntitiesMCA.PERSON.spawn(TestServer.level(), new BlockPos(8502, 64, 4), EntitySpawnReason.COMMAND);
        editor.interactLivingEntity(client.player, person, InteractionHand.MAIN_HAND);
        // The exact class is required, so the native editor or any subclass would fail here.
        assertEquals(VillagerEditorScreen.class, client.gui.screen().getClass());
        press("gui.villager_editor.page.appearance");
        // The clothing lock: a two-state button drawing the top half of its texture when locked.
        press(widgetOf(ToggleableTextureButtonWidget.class).getMessage().getString());
        // A quad with v0 of 0 is drawn from the top of the texture, and the texture must have a
        // loaded image.
        assertTrue(client.extractGui().drawn().stream().anyMatch(e -> e instanceof GuiGraphicsExtractor.Quad q && q.v0() == 0
                && client.getTextureManager().getImage(q.texture()) != null));
        // The clothes dropdown: 8 rows, a search, Esc closes it, a row picks.
        VillagerEditorScreen screen = (VillagerEditorScreen) client.gui.screen();
        DropdownWidget<?> clothes = widgetOf(DropdownWidget.class);
        press(clothes.getMessage().getString());
        assertTrue(DropdownWidget.isOpen(screen));
        // 256 is GLFW's Escape key; it closes only the open dropdown.
        client.keyPressed(256, 0);
        assertFalse(DropdownWidget.isOpen(screen));
        // The editor screen stays open after the dropdown closes.
        assertTrue(client.gui.screen() == screen);
        press(clothes.getMessage().getString());
        press("gui.villager_editor.search");
        client.type("farmer 0");
        press("farmer 0");
        press("gui.done");
        // The person is read again from the server level to check what the done press sent.
        VillagerEntityMCA edited = (VillagerEntityMCA) TestServer.level().getEntity(person.getUUID());
        assertTrue(edited.getClothes().endsWith("/farmer/0.png"));
        assertTrue(edited.getTrackedValue(VillagerLike.CLOTHING_LOCKED));
    }

    @Test
    void theNativeEditorsAgeSliderMakesAVanillaVillagerABaby() {
        var villager = EntityType.VILLAGER.spawn(TestServer.level(), new BlockPos(8503, 64, -3), EntitySpawnReason.COMMAND);
        ItemStack editor = new ItemStack(ItemsMCA.VILLAGER_EDITOR);
        player.setItemSlot(EquipmentSlot.MAINHAND, editor.copy());
        editor.interactLivingEntity(client.player, villager, InteractionHand.MAIN_HAND);
        var age = ClientKit.widget("gui.villager_editor.age");
        // Mouse button 0 clicks near the slider's left end, which the test expects to make the
        // villager a baby.
        client.mouseClicked(age.getX() + 1, age.getY() + 10, 0);
        press("gui.done");
        assertTrue(villager.isBaby());
        villager.discard();
    }

    @Test
    void insuranceDetailsShowTwoPoliciesAPage() {
        ListTag policies = new ListTag();
        // Three policies fill one page of two plus a second page holding Cotehele alone.
        for (String village : List.of("Aberford", "Brill", "Cotehele")) {
            CompoundTag policy = new CompoundTag();
            policy.putString("Village", village);
            policies.add(policy);
        }
        CompoundTag data = new CompoundTag();
        data.put("Policies", policies);
        Network.sendToPlayer(new MedicalInsuranceResponse(data), player);
        assertInstanceOf(MedicalInsuranceScreen.class, client.gui.screen());
        assertTrue(client.extractGui().shows("Brill"));
        assertFalse(client.extractGui().shows("Cotehele"));
        press("›");
        assertTrue(client.extractGui().shows("Cotehele") && !client.extractGui().shows("Brill"));
        press("gui.back");
        // The screen was opened from a network message with nothing behind it, so back closes it.
        assertNull(client.gui.screen());
    }

    @Test
    void destinySetupHidesTheHudUntilDone() {
        client.player.setHealth(20);
        client.gui.debugOverlay.toggleOverlay();
        // Health is set so the health bar shows, and the debug overlay is on so XYZ shows.
        assertTrue(client.extractGui().shows("Health") && client.extractGui().shows("XYZ"));
        Network.sendToPlayer(new OpenDestinyScreen(), player);
        assertInstanceOf(DestinyScreen.class, client.gui.screen());
        assertFalse(client.extractGui().shows("Health") || client.extractGui().shows("XYZ"));
        // Escape does not close the destiny screen; only done does.
        client.keyPressed(256, 0);
        assertInstanceOf(DestinyScreen.class, client.gui.screen());
        client.type("Wren");
        press("gui.destiny.female");
        press("gui.done");
        assertTrue(client.extractGui().shows("Health"));
        // The overlay is toggled back so later tests start with it off.
        client.gui.debugOverlay.toggleOverlay();
        // The typed first name is stored in the client's player data under MCAData.
        assertEquals("Wren", MCAClient.getPlayerData(player.getUUID()).orElseThrow().getCompoundOrEmpty("MCAData").getStringOr("FirstName", ""));
    }

    @Test
    void bookTurnsByButtonsKeysAndTheCinematicStation() {
        new ItemStack(ItemsMCA.BOOK_FAMILY).use(client.level, client.player, InteractionHand.MAIN_HAND);
        ExtendedBookScreen book = assertInstanceOf(ExtendedBookScreen.class, client.gui.screen());
        int pages = book.getBook().getPages().size();
        assertTrue(pages >= 3);
        // The title page: the book's title centred, 3 lines (title, gap, author) around line 7.
        String title = BookText.title("family");
        assertTrue(client.extractGui().texts().stream().anyMatch(t -> t.text().equals(title)
                && t.x() == (book.width - 192) / 2 + 93 - client.font.width(title) / 2 && t.y() == 32 + 6 * 9));
        press("›");
        assertEquals(1, book.getPage());
        // Body text is drawn opaque black without a shadow.
        assertTrue(client.extractGui().texts().stream().anyMatch(t -> t.color() == 0xFF000000 && !t.shadow() && t.text().length() > 0));
        // 263 is GLFW's left arrow key, which turns back one page.
        client.keyPressed(263, 0);
        assertEquals(0, book.getPage());
        HeldBookStation station = new HeldBookStation();
        station.click(0, true);
        assertEquals(1, book.getPage());
        assertTrue(station.keyPressed(267));
        assertEquals(2, book.getPage());
        // The station keeps its own page count, still 0 while it turns the held book.
        assertEquals(0, station.page());
        press("gui.done");
        station.click(0, true);
        // Once the book is closed, a click turns the station's own page, from 0 to 1.
        assertEquals(1, station.page());
    }

    @Test
    void geneticsPlayersWearTheirStitchedSkin() {
        CompoundTag mca = new CompoundTag();
        mca.putInt("PlayerModel", 1);
        CompoundTag genes = new CompoundTag();
        // With PlayerModel 1 and gender 2, the player is drawn with the slim model and the female
        // skin base.
        genes.putInt("gender", 2);
        mca.put("genetics", genes);
        CompoundTag data = new CompoundTag();
        data.put("MCAData", mca);
        var vanilla = client.player.getSkin();
        MCAClient.setPlayerData(player.getUUID(), data);
        try {
            var skin = client.player.getSkin();
            // Without clothes or hair, her skin is stitched from the plain skin of her gender.
            assertEquals(client.getTextureManager().getImage(Identifier.parse("mca:skins/skin/female/0.png")).getPixel(8, 8),
                    client.getTextureManager().getImage(skin.body().texturePath()).getPixel(8, 8));
            assertEquals(PlayerModelType.SLIM, skin.model());
        } finally {
            // Empty data is set again so other tests see the vanilla skin; the line after checks
            // that it is back.
            MCAClient.setPlayerData(player.getUUID(), new CompoundTag());
        }
        assertEquals(vanilla, client.player.getSkin());
    }

    @Test
    void libraryPagingAndVoiceLanguagesMatchLowercaseLocales() {
        // With these arguments, three items, page -1, size 2, false and Optional.of(9) give
        // exactly [9, 1].
        assertEquals(List.of(9, 1), LibraryPages.page(List.of(1, 2, 3), -1, 2, false, Optional.of(9), i -> i));
        assertEquals("", OnlineLanguageMap.LANGUAGE_MAP.get("bs_ba"));
        assertEquals("", OnlineLanguageMap.LANGUAGE_MAP.get("ta_in"));
    }
}
