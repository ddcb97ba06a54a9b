/*
 * Edits the client Config through reflection. Its public, non-static, non-final setting fields
 * become a scrolling column of buttons, filtered by a search box. Pressing a boolean row toggles
 * and saves it, except that turning corpses on asks for confirmation first. Any other row opens
 * ValueScreen, which parses and checks the text before saving and returning. refresh rebuilds the
 * rows after each search edit, scroll and toggle, and keeps offset inside the filtered list.
 */
package com.calnovel.mca.client.gui;

import com.calnovel.mca.Config;
import com.calnovel.mca.MCA;
import com.calnovel.mca.client.resources.ClientSkinCatalog;
import com.calnovel.mca.util.compat.ButtonWidget;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class McaConfigScreen extends Screen {
    private final Screen parent;
    private final List<ButtonWidget> rows = new ArrayList<>();
    private EditBox search;
    /**
     * Index of the first visible setting in the filtered list; refresh clamps it.
     */
    private int offset;
    public McaConfigScreen(Screen parent) { super(Component.literal("MCA Remastered Settings")); this.parent = parent; }
    /**
     * Four fields get fixed labels. The rest split camelCase by inserting a space before each
     * capital that follows a lowercase letter or digit, e.g. someFieldName becomes "some Field
     * Name".
     */
    static String label(Field field) {
        if (field.getName().equals("enableCorpses")) return "Corpses";
        if (field.getName().equals("enableSilvernaturalPack")) return "Silvernatural's pack";
        if (field.getName().equals("showOwnLibrarySubmissions")) return "Show my submissions";
        if (field.getName().equals("usePlayerAnimationsForVillagers")) return "Use CPA animations for villagers";
        return field.getName().replaceAll("([a-z0-9])([A-Z])", "$1 $2");
    }
    /**
     * Translation key config.mca.<fieldName>.description, used for the tooltip and for search
     * matching.
     */
    static Component description(Field field) { return Component.translatable("config.mca." + field.getName() + ".description"); }
    /**
     * Keeps boolean, int, float and double fields plus two named string fields, and drops version.
     * Fields are sorted by name, except that the CPA animation field comes first because its sort
     * key is the empty string.
     */
    static List<Field> settings() { return Arrays.stream(Config.class.getFields()).filter(f -> !Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())).filter(f -> f.getType() == boolean.class || f.getType() == int.class || f.getType() == float.class || f.getType() == double.class || f.getName().equals("onlineTTSModel") || f.getName().equals("voiceboxUrl")).filter(f -> !f.getName().equals("version")).sorted(Comparator.comparing(f -> f.getName().equals("usePlayerAnimationsForVillagers") ? "" : f.getName())).toList(); }

    @Override protected void init() {
        // search must exist before refresh reads it, and each edit jumps back to the first result.
        search = addRenderableWidget(new EditBox(font, width / 2 - 150, 34, 300, 20, Component.translatable("gui.search"))); search.setHint(Component.translatable("gui.search")); search.setResponder(q -> { offset = 0; refresh(); });
        addRenderableWidget(new ButtonWidget(width / 2 - 75, height - 27, 150, 20, Component.translatable("gui.done"), b -> onClose()));
        refresh();
    }
    private void refresh() {
        rows.forEach(this::removeWidget); rows.clear();
        String query = search.getValue().toLowerCase(Locale.ROOT).strip();
        // The CPA animation setting is listed only when the cpa mod is loaded. A field matches
        // when the query occurs anywhere in its label plus description, ignoring case; an empty
        // query matches every field.
        List<Field> fields = settings().stream().filter(f -> !f.getName().equals("usePlayerAnimationsForVillagers") || MCA.platformHelper.isModLoaded("cpa")).filter(f -> (label(f) + " " + description(f).getString()).toLowerCase(Locale.ROOT).contains(query)).toList();
        // Rows are 23 pixels apart, with 112 pixels reserved for the header and footer; height 300
        // gives 188 / 23 = 8 rows, and there is never fewer than 1. offset is clamped so the last
        // screen stays full when the list is long enough.
        int count = Math.max(1, (height - 112) / 23); offset = Math.clamp(offset, 0, Math.max(0, fields.size() - count));
        for (int i = 0; i < count && offset + i < fields.size(); i++) {
            Field field = fields.get(offset + i);
            try {
                Object value = field.get(Config.getInstance());
                String text = label(field) + ": " + (value instanceof Boolean b ? (b ? "ON" : "OFF") : value);
                // Each row shows "label: value", with booleans as ON/OFF, at y = 60 + 23 × row.
                rows.add(addRenderableWidget(new ButtonWidget(width / 2 - 150, 60 + i * 23, 300, 20, Component.literal(text), b -> {
                    try {
                        if (field.getType() == boolean.class) {
                            // Only switching corpses from off to on asks first; confirming sets
                            // and saves it, and either answer returns to this screen. Switching
                            // corpses off, and every other boolean, flips the value, saves,
                            // refreshes the skin catalog's editor entries and rebuilds the rows.
                            if (field.getName().equals("enableCorpses") && !field.getBoolean(Config.getInstance())) minecraft.gui.setScreen(new ConfirmScreen(confirmed -> { if (confirmed) { Config.getInstance().enableCorpses = true; Config.getInstance().save(); } minecraft.gui.setScreen(this); }, Component.translatable("config.mca.enableCorpses.confirm.title"), Component.translatable("config.mca.enableCorpses.confirm.message")));
                            else { field.setBoolean(Config.getInstance(), !field.getBoolean(Config.getInstance())); Config.getInstance().save(); ClientSkinCatalog.refreshEditorEntries(); refresh(); }
                        } else minecraft.gui.setScreen(new ValueScreen(this, field));
                    } catch (IllegalAccessException exception) { throw new IllegalStateException(exception); }
                }, description(field))));
            } catch (IllegalAccessException exception) { throw new IllegalStateException(exception); }
        }
    }
    /**
     * A positive scroll amount moves up one row and a negative one moves down; refresh clamps the
     * result.
     */
    @Override public boolean mouseScrolled(double x, double y, double sx, double sy) { offset += sy > 0 ? -1 : sy < 0 ? 1 : 0; refresh(); return true; }
    @Override public void onClose() { minecraft.gui.setScreen(parent); }
    /**
     * Draws the title above the search box and a grey note above the Done button.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float d) { super.extractRenderState(g, x, y, d); g.centeredText(font, title, width / 2, 13, 0xFFFFFFFF); g.centeredText(font, Component.literal("Local settings · Reopen world for server changes"), width / 2, height - 43, 0xFFAAAAAA); }

    /**
     * Edits one numeric or string setting as text. The box is prefilled with the current value.
     * Save parses the text for the field's type; when it is valid it is stored, the config is
     * saved and the screen returns, otherwise an error shows and the screen stays.
     */
    private static final class ValueScreen extends Screen {
        private final Screen parent; private final Field field; private EditBox value; private Component error = Component.empty();
        ValueScreen(Screen parent, Field field) { super(Component.literal(label(field))); this.parent = parent; this.field = field; }
        @Override protected void init() {
            // Accepts up to 500 characters and shows the setting's description as a tooltip.
            value = addRenderableWidget(new EditBox(font, width / 2 - 150, 65, 300, 20, title)); value.setMaxLength(500); value.setTooltip(Tooltip.create(description(field)));
            try { value.setValue(field.get(Config.getInstance()).toString()); } catch (IllegalAccessException exception) { throw new IllegalStateException(exception); }
            addRenderableWidget(new ButtonWidget(width / 2 - 155, 100, 150, 20, Component.literal("Save"), b -> {
                try {
                    String text = value.getValue().strip(); Object parsed;
                    // Integer.valueOf throws NumberFormatException, a subclass of
                    // IllegalArgumentException, so malformed numbers reach the same catch. Floats
                    // and doubles must also be finite, so NaN and Infinity are refused.
                    if (field.getType() == int.class) parsed = Integer.valueOf(text);
                    else if (field.getType() == float.class) { float n = Float.parseFloat(text); if (!Float.isFinite(n)) throw new IllegalArgumentException(); parsed = n; }
                    else if (field.getType() == double.class) { double n = Double.parseDouble(text); if (!Double.isFinite(n)) throw new IllegalArgumentException(); parsed = n; }
                    else {
                        // Given the filter in settings, only the two named string fields reach
                        // this branch. The TTS model must exactly match one of five fixed names.
                        if (field.getName().equals("onlineTTSModel") && !java.util.Set.of("default", "elevenlabs", "voicebox", "realtime", "player2").contains(text)) throw new IllegalArgumentException();
                        // The voicebox address must parse as a URI with a host and an http or
                        // https scheme; URI.create throws IllegalArgumentException on bad syntax.
                        if (field.getName().equals("voiceboxUrl")) { URI uri = URI.create(text); if (uri.getHost() == null || !java.util.Set.of("http", "https").contains(uri.getScheme())) throw new IllegalArgumentException(); }
                        parsed = text;
                    }
                    // The value is stored only after every check passes, so a rejected entry
                    // leaves the config untouched.
                    field.set(Config.getInstance(), parsed); Config.getInstance().save(); onClose();
                } catch (IllegalArgumentException | IllegalAccessException exception) { error = Component.literal("Invalid value"); }
            }));
            addRenderableWidget(new ButtonWidget(width / 2 + 5, 100, 150, 20, Component.translatable("gui.cancel"), b -> onClose()));
        }
        @Override public void onClose() { minecraft.gui.setScreen(parent); }
        /**
         * error starts empty and is drawn in red below the buttons after a failed save.
         */
        @Override public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float d) { super.extractRenderState(g, x, y, d); g.centeredText(font, title, width / 2, 35, 0xFFFFFFFF); g.centeredText(font, error, width / 2, 135, 0xFFFF7777); }
    }
}
