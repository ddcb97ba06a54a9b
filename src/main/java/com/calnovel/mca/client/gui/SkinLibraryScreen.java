/*
 * Lets the player choose, per content type, which library entry an entity wears, and add dropped
 * PNG images as new local entries. Every change re-runs init, including tab, page, pick, None,
 * drop, save and list updates. init rebuilds all widgets from the current type, page, stored
 * choice and workspace. The candidate list is recomputed each time it is needed from the local
 * library, plus the bundled clothing catalog for the clothing type. A dropped image stays in the
 * workspace until it is saved, and status holds the last outcome message.
 */
package com.calnovel.mca.client.gui;

import com.calnovel.mca.client.gui.immersive_library.AccessoryTextureCoverage;
import com.calnovel.mca.client.gui.immersive_library.LocalLibrary;
import com.calnovel.mca.client.gui.immersive_library.Workspace;
import com.calnovel.mca.client.gui.immersive_library.types.LiteContent;
import com.calnovel.mca.client.resources.EditorLibraryCatalog;
import com.calnovel.mca.util.ImmersiveLibraryIds;
import com.calnovel.mca.util.compat.ButtonWidget;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Picks library content for one entity, by content type: a tab per type, a page of entries (the
 * worn one first and disabled), None to clear the type's choice. Choices are stored locally.
 * A PNG dropped on the screen becomes a new local entry of the current type: named, then saved
 * into the local library (which checks the texture first).
 */
public class SkinLibraryScreen extends Screen implements SkinListUpdateListener {
    /**
     * Entries per page, laid out as four rows of two.
     */
    private static final int PAGE_SIZE = 8;

    /** Kinds of library content, by tag; accessories are limited to a head region. */
    public enum SkinType {
        CLOTHING(0), HAIR(0), CLASSIC(0), EYES(0),
        HAT(AccessoryTextureCoverage.HEAD), GLASSES(AccessoryTextureCoverage.UPPER_HEAD),
        FACE(AccessoryTextureCoverage.FACE), BACK(0);

        private final int coverageRegion;

        SkinType(int coverageRegion) {
            this.coverageRegion = coverageRegion;
        }

        public String tag() {
            // The lower-cased name serves both as the tag matched on content and as the tab label
            // key suffix, e.g. GLASSES gives glasses.
            return name().toLowerCase(Locale.ROOT);
        }

        /** The head regions a texture of this type must fit (AccessoryTextureCoverage bits); 0 = any. */
        public int coverageRegion() {
            return coverageRegion;
        }

        /** The type a content is tagged with; the more specific tags win, untagged is clothing. */
        public static SkinType of(LiteContent content) {
            // Order matters: content tagged both hair and hat counts as HAT, because HAT is
            // checked first. CLOTHING is never tested, only used as the default.
            for (SkinType type : List.of(CLASSIC, EYES, HAT, GLASSES, FACE, BACK, HAIR)) {
                if (content.hasTag(type.tag())) return type;
            }
            return CLOTHING;
        }
    }

    private final Screen parent;
    private final UUID entity;
    /**
     * Current tab, CLOTHING when the screen opens. page is the zero-based page within it.
     */
    private SkinType type = SkinType.CLOTHING;
    private int page;
    /** The dropped image being prepared, or null; and the last save's outcome. */
    private Workspace workspace;
    private Component status;

    public SkinLibraryScreen(Screen parent, UUID entity) {
        super(Component.translatable("gui.skin_library.title"));
        this.parent = parent;
        this.entity = entity;
    }

    /** Local content and the public pack's clothing, of the current type. */
    private List<LiteContent> matching() {
        List<LiteContent> all = new ArrayList<>(LocalLibrary.contents());
        // Catalog clothing is added only on the clothing tab.
        if (type == SkinType.CLOTHING) all.addAll(EditorLibraryCatalog.silvernaturalClothing());
        // The type filter still drops any entry whose tags place it in another type.
        return all.stream().filter(content -> SkinType.of(content) == type).toList();
    }

    private Optional<LiteContent> worn(List<LiteContent> matching) {
        String selected = LocalLibrary.selected(entity, type, null);
        // ImmersiveLibraryIds.contentId yields the stored choice as an optional number id. The
        // worn entry is the first matching content with that id, if it is on the list.
        return ImmersiveLibraryIds.contentId(selected).stream().boxed()
                .flatMap(id -> matching.stream().filter(content -> content.contentid() == id)).findFirst();
    }

    private int pages() {
        // Ceiling division at 8 per page: 17 matches give 3 pages, and none give 1.
        return Math.max(1, (matching().size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    @Override
    protected void init() {
        SkinType[] types = SkinType.values();
        // Tabs are at most 56 wide and shrink to share width − 20. With 8 types on a 300-wide
        // screen, each is min(56, 35) = 35.
        int tabWidth = Math.min(56, (width - 20) / types.length);
        for (int i = 0; i < types.length; i++) {
            SkinType tab = types[i];
            // The tab row is centred, and each button is 2 narrower than its slot to leave a gap.
            ButtonWidget button = addRenderableWidget(new ButtonWidget(width / 2 - types.length * tabWidth / 2 + i * tabWidth, 24,
                    tabWidth - 2, 20, Component.translatable("gui.skin_library.type." + tab.tag()), b -> {
                type = tab;
                // Switching tab returns to the first page before rebuilding.
                page = 0;
                init(minecraft, width, height);
            }));
            // The current tab's button is disabled to mark it.
            button.active = tab != type;
        }
        List<LiteContent> matching = matching();
        // Clamped because the list may have shrunk since the page was set.
        page = Math.clamp(page, 0, pages() - 1);
        Optional<LiteContent> worn = worn(matching);
        List<LiteContent> shown = LibraryPages.page(matching, page, PAGE_SIZE, false, worn, LiteContent::contentid);
        for (int i = 0; i < shown.size(); i++) {
            LiteContent content = shown.get(i);
            // Two columns of 150-wide buttons 160 apart, with rows 24 apart from y 52. Entry 5
            // goes in the right column (5 % 2 = 1), row 2 (5 / 2), at y 100.
            ButtonWidget button = addRenderableWidget(new ButtonWidget(width / 2 - 155 + (i % 2) * 160, 52 + (i / 2) * 24, 150, 20,
                    Component.literal(content.title()), b -> {
                // Picking stores the choice for this entity and type, then rebuilds so the buttons
                // show the new worn entry.
                LocalLibrary.select(entity, type, ImmersiveLibraryIds.of(content.contentid()));
                init(minecraft, width, height);
            }, Component.literal(content.username())));
            // Only the worn entry's button is disabled. With nothing worn, every entry is active.
            button.active = worn.map(w -> w.contentid() != content.contentid()).orElse(true);
        }
        addRenderableWidget(new ButtonWidget(width / 2 - 155, height - 28, 40, 20, Component.literal("‹"), b -> {
            page = Math.max(0, page - 1);
            init(minecraft, width, height);
        })).active = page > 0;
        addRenderableWidget(new ButtonWidget(width / 2 + 115, height - 28, 40, 20, Component.literal("›"), b -> {
            // pages() is recomputed at click time, so the bound follows the current list.
            page = Math.min(pages() - 1, page + 1);
            init(minecraft, width, height);
        })).active = page < pages() - 1;
        addRenderableWidget(new ButtonWidget(width / 2 - 105, height - 28, 100, 20, Component.translatable("gui.skin_library.none"), b -> {
            // None clears the stored choice, and is active only while something is worn.
            LocalLibrary.select(entity, type, null);
            init(minecraft, width, height);
        })).active = worn.isPresent();
        addRenderableWidget(new ButtonWidget(width / 2 + 5, height - 28, 100, 20, Component.translatable("gui.back"), b -> onClose()));
        // The name field and Save appear only while a dropped image is waiting.
        if (workspace != null) {
            // The workspace takes the current tab's type on every rebuild, so switching tabs
            // before saving changes the type it is saved as.
            workspace.skinType = type;
            EditBox name = addRenderableWidget(new EditBox(font, width / 2 - 155, height - 54, 200, 20, Component.translatable("gui.skin_library.name")));
            name.setValue(workspace.title);
            // The stored title is stripped, while the box keeps the raw text.
            name.setResponder(text -> workspace.title = text.strip());
            addRenderableWidget(new ButtonWidget(width / 2 + 55, height - 54, 100, 20, Component.translatable("gui.skin_library.save"), b -> save()));
        }
    }

    /** The first PNG dropped becomes the workspace, named after its file. */
    @Override
    public void onFilesDrop(List<Path> paths) {
        // The .png match ignores case. Other files are ignored, and only the first PNG is used.
        paths.stream().filter(path -> path.toString().toLowerCase(Locale.ROOT).endsWith(".png")).findFirst().ifPresent(path -> {
            try (InputStream stream = Files.newInputStream(path)) {
                // A readable drop replaces any unsaved workspace. A read failure throws before the
                // assignment, leaving the old workspace and setting only status.
                workspace = new Workspace(NativeImage.read(stream));
                // Only a trailing .png of any case is removed: "Cape.PNG" becomes "Cape".
                workspace.title = path.getFileName().toString().replaceFirst("(?i)\\.png$", "");
                status = null;
            } catch (IOException e) {
                status = Component.translatable("gui.skin_library.unreadable");
            }
            // Rebuilds so the name field, Save and status reflect the drop.
            init(minecraft, width, height);
        });
    }

    /** Saves the workspace as local content by this player; a refused texture says why. */
    private void save() {
        try {
            // An empty author name is passed when no player is present.
            LocalLibrary.save(workspace, minecraft.player != null ? minecraft.player.getPlainTextName() : "");
            // The workspace is cleared only after a successful save, so a refused image stays
            // ready for another try.
            workspace = null;
            status = Component.translatable("gui.skin_library.saved");
        } catch (IOException e) {
            // The exception's message is shown as it is.
            status = Component.literal(e.getMessage());
        }
        init(minecraft, width, height);
    }

    /** New skins or a changed catalog lay the page out again. */
    @Override
    public void skinListUpdatedCallback() {
        // Ignored before the screen is first shown, while minecraft is still null; the first init
        // reads fresh data anyway.
        if (minecraft != null) init(minecraft, width, height);
    }

    @Override
    public void onClose() {
        // Closing returns to the screen this one was opened from.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
        // Recomputed each frame. The empty notice shows when the current tab has no entries.
        if (matching().isEmpty()) {
            graphics.centeredText(font, Component.translatable("gui.skin_library.empty"), width / 2, height / 2, 0xFFAAAAAA);
        }
        // The page number is shown 1-based, e.g. "1 / 3".
        graphics.centeredText(font, Component.literal((page + 1) + " / " + pages()), width / 2, height - 42, 0xFFAAAAAA);
        if (status != null) graphics.centeredText(font, status, width / 2, 40, 0xFFFFFF55);
    }
}
