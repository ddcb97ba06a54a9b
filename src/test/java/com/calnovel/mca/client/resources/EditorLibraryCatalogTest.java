/*
 * Checks the catalog the villager editor loads from a stub library server: pack uploads and the
 * logged-in user's own uploads are listed, and other users' uploads are not. openEditorWith sets a
 * login token and reopens the editor until EditorLibraryCatalog's revision counter rises, which
 * marks the start of a new load. The settings and the token are restored in finally, so other
 * tests see the defaults.
 */
package com.calnovel.mca.client.resources;

import static com.calnovel.mca.ClientKit.meta;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.ClientKit;
import com.calnovel.mca.Config;
import com.calnovel.mca.client.gui.VillagerEditorScreen;
import com.calnovel.mca.client.gui.immersive_library.Auth;
import com.calnovel.mca.entity.ai.relationship.Gender;

import java.util.Set;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

class EditorLibraryCatalogTest {
    private static void openEditorWith(String token) {
        // Read before the token changes, so only a load started after this point counts.
        long revision = EditorLibraryCatalog.revision();
        Auth.setToken(token);
        Minecraft client = ClientKit.client("CatalogTester", 8100);
        // Opened again until a load starts, should an earlier one still be running.
        ClientKit.until(() -> {
            client.gui.setScreen(new VillagerEditorScreen(client.player.getUUID(), client.player.getUUID(), true, true));
            return EditorLibraryCatalog.revision() > revision;
        });
    }

    @Test
    void editorLoadsThePackAndOwnSubmissions() throws Exception {
        Config config = Config.getInstance();
        try (ClientKit.Library library = new ClientKit.Library()) {
            var lib = library.server;
            // The second argument of user is the token that identifies the uploader. Uploads under
            // the pack token are the ones the pack list returns.
            lib.user("PackArtist", "pack");
            lib.user("Me", "me-token");
            lib.user("Other", "other");
            // The coat's gender meta makes it a choice for female villagers only, as the two
            // clothingChoices checks show.
            int packCoat = lib.upload("pack", "mca", "Pack coat", Set.of("clothing"), meta("gender", "2"), null);
            int packHair = lib.upload("pack", "mca", "Pack curls", Set.of("hair"), meta(), null);
            int other = lib.upload("other", "mca", "Stranger coat", Set.of("clothing"), meta(), null);
            int mine = lib.upload("me-token", "mca", "My scarf", Set.of("clothing"), meta(), null);
            String coat = "immersive_library:" + packCoat, scarf = "immersive_library:" + mine;

            openEditorWith("me-token");
            assertTrue(EditorLibraryCatalog.clothing().containsKey(coat));
            assertTrue(EditorLibraryCatalog.clothing().containsKey(scarf));
            assertFalse(EditorLibraryCatalog.clothing().containsKey("immersive_library:" + other));
            assertTrue(EditorLibraryCatalog.hairStyles().containsKey("immersive_library:" + packHair));
            assertTrue(EditorLibraryCatalog.isOwn(scarf));
            // Tooltip entry 0 is the title and entry 2 is the author's name.
            assertEquals("Pack coat", EditorLibraryCatalog.tooltip(coat, "clothing").getFirst().getString());
            assertEquals("Me", EditorLibraryCatalog.tooltip(scarf, "clothing").get(2).getString());
            // The search term is lower case while the author is PackArtist, so matching ignores
            // case.
            assertTrue(EditorLibraryCatalog.matches(coat, "packartist"));
            assertTrue(ClientSkinCatalog.clothingChoices(Gender.FEMALE).contains(coat));
            assertFalse(ClientSkinCatalog.clothingChoices(Gender.MALE).contains(coat));
            assertEquals(packCoat, EditorLibraryCatalog.silvernaturalClothing().getFirst().contentid());

            // Visibility follows the settings: own entries and the pack separately.
            config.showOwnLibrarySubmissions = false;
            assertFalse(EditorLibraryCatalog.visible(scarf));
            assertTrue(EditorLibraryCatalog.visible(coat));
            // Turning the pack off removes pack entries from both the clothing map and the pack
            // list.
            config.enableSilvernaturalPack = false;
            assertFalse(EditorLibraryCatalog.clothing().containsKey(coat));
            assertTrue(EditorLibraryCatalog.silvernaturalClothing().isEmpty());

            // A login the library does not know gets an error reply: no own entries.
            openEditorWith("stale-token");
            assertFalse(EditorLibraryCatalog.isOwn(scarf));
        } finally {
            config.showOwnLibrarySubmissions = true;
            config.enableSilvernaturalPack = true;
            Auth.setToken(null);
            Minecraft.getInstance().gui.setScreen(null);
        }
    }
}
