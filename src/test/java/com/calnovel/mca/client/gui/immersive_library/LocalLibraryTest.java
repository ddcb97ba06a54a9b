/*
 * Drives the skin library screen the way a player reaches it, from a villager's editor, and checks
 * what the local library stores and what the entity renderer then draws. Dropped image files are
 * saved as local entries. Choices are kept per entity and skin type in LocalLibrary, and the
 * drawing reads those choices through the render state. The last test serves uploads from a stub
 * library server through ClientKit.Library. It uses EditorLibraryCatalog's revision counter to
 * tell when a new catalog load has started.
 */
package com.calnovel.mca.client.gui.immersive_library;

import static com.calnovel.mca.ClientKit.press;
import static com.calnovel.mca.ClientKit.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.ClientKit;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.client.gui.SkinLibraryScreen;
import com.calnovel.mca.client.gui.SkinLibraryScreen.SkinType;
import com.calnovel.mca.client.gui.VillagerEditorScreen;
import com.calnovel.mca.client.render.VillagerVisuals;
import com.calnovel.mca.client.resources.EditorLibraryCatalog;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.util.ImmersiveLibraryIds;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntitySpawnReason;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalLibraryTest {
    @TempDir
    Path dir;

    /**
     * Clears the open screen after each test, so the next test starts with no screen and a
     * leftover library screen cannot receive its presses.
     */
    @AfterEach
    void close() {
        Minecraft.getInstance().gui.setScreen(null);
    }

    /** Opens the library from the villager's editor, as a player does. */
    private static Minecraft openLibrary(VillagerEntityMCA villager) {
        Minecraft client = ClientKit.client("LibraryTester", 8200);
        client.gui.setScreen(new VillagerEditorScreen(villager.getUUID(), client.player.getUUID(), true, true));
        // The library button is pressed from the appearance page. If the presses did not lead to
        // SkinLibraryScreen, the assertion below fails the test at once.
        press("gui.villager_editor.page.appearance");
        press("gui.villager_editor.library");
        assertInstanceOf(SkinLibraryScreen.class, client.gui.screen());
        return client;
    }

    /**
     * Builds a render state at partial tick 0 through the raw renderer, whose generic types are
     * not known here, and takes the villager's visuals out of it. These casts are why the warnings
     * are suppressed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static VillagerVisuals drawn(VillagerEntityMCA villager) {
        EntityRenderer renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(villager);
        return VillagerVisuals.require((HumanoidRenderState) renderer.createRenderState(villager, 0));
    }

    @Test
    void droppedClothingIsSavedAndWornByTheEntity() throws Exception {
        VillagerEntityMCA villager = EntitiesMCA.PERSON.spawn(TestServer.level(), new BlockPos(8200, 64, 5), EntitySpawnReason.COMMAND);
        Minecraft client = openLibrary(villager);
        // The saved entry's title is the file name without ".png", which is how the lookup below
        // finds "Red coat".
        client.dropFiles(List.of(Files.write(dir.resolve("Red coat.png"), ClientKit.png(64, 0x80FF0000))));
        press("gui.skin_library.save");

        var saved = LocalLibrary.contents().stream().filter(c -> c.title().equals("Red coat")).findFirst().orElseThrow();
        // A locally saved entry carries a negative content id, and its username is the logged-in
        // client's name.
        assertTrue(saved.contentid() < 0);
        assertEquals("LibraryTester", saved.username());
        // Each save writes three files, all named by that id, into the immersive_library folder
        // under the working directory.
        for (String ext : List.of(".png", ".json", ".version")) assertTrue(Files.exists(Path.of("immersive_library", saved.contentid() + ext)));
        assertTrue(client.extractGui().shows("gui.skin_library.saved"));

        // Choosing it: stored for this entity, worn in the drawing, its button now off.
        press("Red coat");
        // The numeric id is turned into the string form that is stored as the selection and read
        // as the drawn clothes.
        String id = ImmersiveLibraryIds.of(saved.contentid());
        // The last argument is the fallback that selected returns when the entity has no choice of
        // this type.
        assertEquals(id, LocalLibrary.selected(villager.getUUID(), SkinType.CLOTHING, null));
        assertEquals(id, drawn(villager).clothes());
        assertFalse(widget("Red coat").active);
        // withoutSelections runs the supplier with selections ignored, so the drawing falls back
        // to the entity's own clothes.
        assertEquals(villager.getClothes(), LocalLibrary.withoutSelections(() -> drawn(villager).clothes()));

        // Choosing none drops the selection, so the plain drawing shows the entity's own clothes
        // again.
        press("gui.skin_library.none");
        assertEquals(villager.getClothes(), drawn(villager).clothes());
        press("gui.back");
        assertInstanceOf(VillagerEditorScreen.class, client.gui.screen());
    }

    @Test
    void texturesThatDoNotFitTheirTypeAreRefused() throws Exception {
        VillagerEntityMCA villager = EntitiesMCA.PERSON.spawn(TestServer.level(), new BlockPos(8202, 64, 5), EntitySpawnReason.COMMAND);
        Minecraft client = openLibrary(villager);
        int before = LocalLibrary.contents().size();
        // The type is switched to classic before the drop, because the coverage rule that refuses
        // this image is the one for classic skins.
        press("gui.skin_library.type.classic");
        client.dropFiles(List.of(Files.write(dir.resolve("ghost.png"), ClientKit.png(64, 0x40FFFFFF))));
        press("gui.skin_library.save");
        assertTrue(client.extractGui().shows("Classic skins must fully cover"));
        // A refused image adds nothing: the entry count is unchanged.
        assertEquals(before, LocalLibrary.contents().size());
    }

    @Test
    void classicChoiceGivesWayToClothing() {
        var entity = java.util.UUID.randomUUID();
        // The third argument of selected is what comes back when nothing is chosen. Choosing hair
        // after classic leaves no classic choice, and clear then removes the hair choice as well.
        LocalLibrary.select(entity, SkinType.CLASSIC, "immersive_library:-7");
        LocalLibrary.select(entity, SkinType.HAIR, "immersive_library:-8");
        assertEquals("none", LocalLibrary.selected(entity, SkinType.CLASSIC, "none"));
        LocalLibrary.clear(entity);
        assertEquals("none", LocalLibrary.selected(entity, SkinType.HAIR, "none"));
    }

    @Test
    void packClothingArrivingWhileOpenIsListedAndTheWornOneLeadsTheFirstPage() throws Exception {
        VillagerEntityMCA villager = EntitiesMCA.PERSON.spawn(TestServer.level(), new BlockPos(8204, 64, 5), EntitySpawnReason.COMMAND);
        try (ClientKit.Library library = new ClientKit.Library()) {
            library.server.user("PackArtist", "pack");
            Minecraft client = ClientKit.client("LibraryTester", 8200);
            // Any earlier catalog load ends first (the editor starts one per new login).
            long revision = EditorLibraryCatalog.revision();
            Auth.setToken("library-before");
            // Reopens the editor until the counter rises, because a screen opened while an older
            // load is still running may not start a load of its own.
            ClientKit.until(() -> {
                client.gui.setScreen(new VillagerEditorScreen(villager.getUUID(), client.player.getUUID(), true, true));
                return EditorLibraryCatalog.revision() > revision;
            });
            // The nine capes are uploaded only after that load has begun, so they can reach the
            // client only through a later load.
            for (int i = 0; i < 9; i++) library.server.upload("pack", "mca", "Cape " + i, Set.of("clothing"), ClientKit.meta(), null);
            // A new token makes the library screen opened next start a fresh load.
            Auth.setToken("library-open");
            openLibrary(villager);
            // Right after opening, the capes are not listed yet. The wait that follows sees them
            // appear while the screen stays open.
            assertFalse(client.extractGui().shows("Cape 0"));
            ClientKit.until(() -> client.extractGui().shows("Cape 0"));

            while (!client.extractGui().shows("Cape 8")) press("›");
            press("Cape 8");
            while (widget("‹").active) press("‹");
            AbstractWidget worn = widget("Cape 8");
            // The worn cape should take the first slot of the first page, at x equal to half the
            // screen width minus 155 and y = 52. Its button is disabled because the cape is
            // already worn.
            assertEquals(client.gui.screen().width / 2 - 155, worn.getX());
            assertEquals(52, worn.getY());
            assertFalse(worn.active);
        } finally {
            // Cleanup runs even after a failure. The token is dropped, the villager's choices are
            // cleared and the villager is removed, so later tests do not see them.
            Auth.setToken(null);
            LocalLibrary.clear(villager.getUUID());
            villager.discard();
        }
    }
}
