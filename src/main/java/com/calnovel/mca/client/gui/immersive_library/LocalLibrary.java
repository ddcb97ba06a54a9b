/*
 * Keeps locally authored appearance content and per-entity selections in JSON files under the
 * immersive_library folder. contents() loads local.json once into a cached list and keeps only
 * rows with negative ids. save() checks the workspace image, writes its png, json and version
 * files under a new id, then rewrites the whole index. Selections load once from
 * local-selections.json, change through select() and clear(), and are written back after each
 * change. withoutSelections() makes selected() return its fallback on the current thread while a
 * supplier runs.
 */
package com.calnovel.mca.client.gui.immersive_library;

import com.calnovel.mca.MCA;
import com.calnovel.mca.client.gui.SkinLibraryScreen;
import com.calnovel.mca.client.gui.immersive_library.types.LiteContent;
import com.calnovel.mca.client.resources.ClientSkinCatalog;
import com.calnovel.mca.client.resources.SkinMeta;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

/** Offline editor and selector store. Negative ids are reserved for local content. */
public final class LocalLibrary {
    /**
     * The relative path resolves against the process working directory.
     */
    private static final Path INDEX = Path.of("immersive_library", "local.json");
    /**
     * Null until the first contents() call, after which it is the in-memory cache that save()
     * appends to.
     */
    private static List<LiteContent> entries;
    private static final Path OVERRIDE_FILE = INDEX.resolveSibling("local-selections.json");
    /**
     * Null until first use; if reading fails it stays an empty object, and the next save writes
     * that empty object over the file.
     */
    private static JsonObject selections;
    /**
     * Thread-local, so the preview flag affects only the drawing thread.
     */
    private static final ThreadLocal<Boolean> PREVIEW_SELECTION = ThreadLocal.withInitial(() -> false);

    public static <T> T withoutSelections(Supplier<T> draw) {
        // The previous value is restored in finally, so nested calls and thrown exceptions leave
        // the flag as it was.
        boolean previous = PREVIEW_SELECTION.get();
        PREVIEW_SELECTION.set(true);
        try { return draw.get(); } finally { PREVIEW_SELECTION.set(previous); }
    }

    private LocalLibrary() {}

    private static JsonObject selections() {
        if (selections == null) {
            selections = new JsonObject();
            if (Files.exists(OVERRIDE_FILE)) try {
                selections = JsonParser.parseString(Files.readString(OVERRIDE_FILE)).getAsJsonObject();
            } catch (Exception error) {
                MCA.LOGGER.warn("Could not read local appearance selections", error);
            }
        }
        return selections;
    }

    public static String selected(UUID entity, SkinLibraryScreen.SkinType type, String fallback) {
        if (PREVIEW_SELECTION.get()) return fallback;
        var row = selections().getAsJsonObject(entity.toString());
        // Each entity's row maps type tags to ids, for example {"hair": "-2"}; a missing row or
        // tag gives the fallback.
        return row != null && row.has(type.tag()) ? row.get(type.tag()).getAsString() : fallback;
    }

    public static void select(UUID entity, SkinLibraryScreen.SkinType type, String id) {
        var all = selections();
        var row = all.getAsJsonObject(entity.toString());
        if (row == null) all.add(entity.toString(), row = new JsonObject());
        if (id == null) row.remove(type.tag());
        else row.addProperty(type.tag(), id);
        // After a clothing or hair choice, the entity's CLASSIC entry is removed, so selected()
        // then returns the fallback for CLASSIC.
        if (id != null && (type == SkinLibraryScreen.SkinType.CLOTHING || type == SkinLibraryScreen.SkinType.HAIR))
            row.remove(SkinLibraryScreen.SkinType.CLASSIC.tag());
        persistSelections();
    }

    public static void clear(UUID entity) {
        // Drops every type selected for this entity at once.
        selections().remove(entity.toString());
        persistSelections();
    }

    private static void persistSelections() {
        try {
            // Errors are logged, not thrown, so the in-memory selection stays changed even if the
            // write fails.
            Files.createDirectories(INDEX.getParent());
            Files.writeString(OVERRIDE_FILE, selections().toString());
        } catch (IOException error) {
            MCA.LOGGER.warn("Could not save local appearance selection", error);
        }
    }

    public static List<LiteContent> contents() {
        if (entries == null) {
            entries = new ArrayList<>();
            if (Files.exists(INDEX)) try {
                for (var row : JsonParser.parseString(Files.readString(INDEX)).getAsJsonArray()) {
                    var object = row.getAsJsonObject();
                    // Rows with ids of 0 or above are skipped. A parse error partway through keeps
                    // the rows already added.
                    if (object.get("id").getAsInt() >= 0) continue;
                    entries.add(new LiteContent(object.get("id").getAsInt(), 0, object.get("author").getAsString(),
                            0, Set.of("mcarem", object.get("kind").getAsString()), object.get("title").getAsString(), 1));
                }
            } catch (Exception error) {
                MCA.LOGGER.warn("Could not read local appearance library", error);
            }
        }
        // Callers get an unmodifiable copy, so only save() changes the cache.
        return List.copyOf(entries);
    }

    public static void save(Workspace workspace, String author) throws IOException {
        contents();
        // The new id is one below the smallest: an empty library gives -1, and ids -1 and -3 give
        // -4.
        int id = entries.stream().mapToInt(LiteContent::contentid).min().orElse(0) - 1;
        if (workspace.skinType == null || workspace.title.isBlank())
            throw new IOException("Choose a content type and name first.");
        // coverageRegion() returns 0 to skip the accessory check. The alpha is the top byte of
        // each pixel. For region FACE (4), a classification of 3 gives 3 & 4 = 0 and is rejected.
        int region = workspace.skinType.coverageRegion();
        if (region != 0 && (AccessoryTextureCoverage.classify(
                workspace.currentImage.getWidth(), workspace.currentImage.getHeight(),
                (x, y) -> (workspace.currentImage.getPixel(x, y) >>> 24) & 0xFF) & region) == 0)
            throw new IOException("The texture extends outside the selected accessory's head or face region.");
        if (workspace.skinType == SkinLibraryScreen.SkinType.EYES && !EyeTextureCoverage.qualifies(
                workspace.currentImage.getWidth(), workspace.currentImage.getHeight(),
                (x, y) -> (workspace.currentImage.getPixel(x, y) >>> 24) & 0xFF))
            throw new IOException("Eyes must have pixels only on the front of the face.");
        if (workspace.skinType == SkinLibraryScreen.SkinType.CLASSIC && !ClassicSkinCoverage.qualifies(
                workspace.currentImage.getWidth(), workspace.currentImage.getHeight(),
                (x, y) -> (workspace.currentImage.getPixel(x, y) >>> 24) & 0xFF))
            throw new IOException("Classic skins must fully cover the base head, torso, arms and legs.");
        // Validation comes first, so a rejected image leaves no files behind.
        Files.createDirectories(INDEX.getParent());
        // Files share the id as their name, such as -4.png, -4.json and -4.version.
        workspace.currentImage.writeToFile(INDEX.getParent().resolve(id + ".png"));
        Files.writeString(INDEX.getParent().resolve(id + ".json"), new Gson().toJson(
                new SkinMeta(workspace.profession, workspace.temperature,
                        workspace.gender.getId(), (float) workspace.chance, workspace.untinted)));
        Files.writeString(INDEX.getParent().resolve(id + ".version"), "1");
        // Uses the same tag set that contents() builds, so a saved entry matches one reloaded
        // later.
        entries.add(new LiteContent(id, 0, author, 0, Set.of("mcarem", workspace.skinType.tag()), workspace.title, 1));
        var out = new JsonArray();
        for (var entry : entries) {
            var object = new JsonObject();
            object.addProperty("id", entry.contentid());
            object.addProperty("title", entry.title());
            object.addProperty("author", entry.username());
            // The kind is read back from the entry's tags, so index rows keep the type they were
            // saved with.
            object.addProperty("kind", SkinLibraryScreen.SkinType.of(entry).tag());
            out.add(object);
        }
        Files.writeString(INDEX, out.toString());
        ClientSkinCatalog.refreshEditorEntries();
    }
}
