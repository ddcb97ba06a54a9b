package com.calnovel.mca.client.resources;

import com.calnovel.mca.client.gui.SkinListUpdateListener;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.resources.data.skin.Clothing;
import com.calnovel.mca.resources.data.skin.HairStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * The clothing and hair the editor offers: the built-in textures plus the visible library entries
 * (online and local). Rebuilt on {@link #refreshEditorEntries()}.
 */
public final class ClientSkinCatalog {
    /** Built-in textures per profession and gender, and hair styles per gender (those that ship). */
    private static final int CLOTHING_PER_PROFESSION = 1, HAIR_PER_GENDER = 1;
    private static Map<String, Clothing> clothing = Map.of();
    private static Map<String, HairStyle> hair = Map.of();
    private static long revision;

    private ClientSkinCatalog() {
    }

    /**
     * Reads the library entries again (visibility follows the config) and tells the open screen
     * when it listens for skin list updates.
     */
    public static void refreshEditorEntries() {
        // Both maps and the revision change under the class lock. The synchronized static readers
        // take that same lock, so a reader never sees new clothing with old hair or a stale
        // revision.
        synchronized (ClientSkinCatalog.class) {
            clothing = Map.copyOf(EditorLibraryCatalog.clothing());
            hair = Map.copyOf(EditorLibraryCatalog.hairStyles());
            // A caller that kept an older revision can tell that the lists have changed since it
            // last read them.
            revision++;
        }
        // The open screen is told only after the new maps are in place and the lock has been
        // released.
        if (Minecraft.getInstance().gui.screen() instanceof SkinListUpdateListener listener) {
            listener.skinListUpdatedCallback();
        }
    }

    public static synchronized long revision() {
        return revision;
    }

    /** Clothing ids for the gender: built-in ones for every profession, then the library's. */
    public static synchronized List<String> clothingChoices(Gender gender) {
        List<String> ids = new ArrayList<>();
        // Every gender other than FEMALE uses the male folder.
        String folder = gender == Gender.FEMALE ? "female" : "male";
        // Professions are sorted by id so the built-in entries keep one order between calls. The
        // library ids are sorted too, and always come after the built-in ones.
        for (Identifier profession : BuiltInRegistries.VILLAGER_PROFESSION.keySet().stream().sorted().toList()) {
            for (int i = 0; i < CLOTHING_PER_PROFESSION; i++) {
                ids.add("mca:skins/clothing/normal/" + folder + "/" + profession.getPath() + "/" + i + ".png");
            }
        }
        // A gender id of 0 matches either gender.
        clothing.values().stream().filter(c -> c.getGender() == 0 || c.getGender() == gender.getId())
                .map(Clothing::getId).sorted().forEach(ids::add);
        return ids;
    }

    /** Hair ids for the gender: the built-in ones, then the library's. */
    public static synchronized List<String> hairChoices(Gender gender) {
        List<String> ids = new ArrayList<>();
        String folder = gender == Gender.FEMALE ? "female" : "male";
        for (int i = 0; i < HAIR_PER_GENDER; i++) {
            ids.add("mca:skins/hair/" + folder + "/" + i + ".png");
        }
        hair.values().stream().filter(h -> h.gender() == 0 || h.gender() == gender.getId())
                .map(HairStyle::id).sorted().forEach(ids::add);
        return ids;
    }
}
