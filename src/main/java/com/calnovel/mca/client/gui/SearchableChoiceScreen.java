/*
 * Full-screen picker that lists choices as buttons, narrows them with a search box and scrolls
 * them with the mouse wheel. Each keystroke, scroll, selection change or new choice list rebuilds
 * the visible rows through refresh, which first removes the old row buttons tracked in options.
 * Picking a row hands it to the choose callback and returns to the parent screen, as Back does.
 */
package com.calnovel.mca.client.gui;

import com.calnovel.mca.util.compat.ButtonWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class SearchableChoiceScreen extends Screen {
    public record Choice(String id, String label) {}

    private final Screen parent;
    private final Consumer<Choice> choose;
    private final List<ButtonWidget> options = new ArrayList<>();
    /**
     * Held as an immutable copy, so later edits to the caller's list only show after setChoices.
     */
    private List<Choice> choices;
    private EditBox search;
    /**
     * Index of the first visible filtered choice. refresh clamps it, so the scroll handler may
     * push it out of range.
     */
    private int offset;
    private Runnable reload;
    private String selectedId;
    private Component status = Component.empty();

    public SearchableChoiceScreen(Screen parent, Component title, List<Choice> choices, Consumer<Choice> choose) {
        super(title);
        this.parent = parent;
        this.choices = List.copyOf(choices);
        this.choose = choose;
    }

    public void setChoices(List<Choice> choices) {
        this.choices = List.copyOf(choices);
        offset = 0;
        // search is only set in init, so before the screen opens the data is just stored and the
        // first refresh happens there.
        if (search != null) refresh();
    }

    public void setSelectedId(String id) {
        selectedId = id;
        if (search != null) refresh();
    }

    public void setReload(Runnable reload) {
        this.reload = reload;
    }

    public void setStatus(Component status) {
        // No refresh is needed, because the status text is read again on every render.
        this.status = status;
    }

    @Override
    protected void init() {
        search = addRenderableWidget(new EditBox(font, width / 2 - 130, 32, 260, 20, Component.translatable("gui.search")));
        search.setHint(Component.translatable("gui.search"));
        search.setMaxLength(100);
        search.setResponder(ignored -> { offset = 0; refresh(); });
        addRenderableWidget(new ButtonWidget(
            width / 2 - 105,
            height - 28,
            100,
            20,
            Component.translatable("gui.back"),
            b -> onClose()
        ));
        // The reload button only appears if setReload ran before init.
        if (reload != null) addRenderableWidget(new ButtonWidget(
            width / 2 + 5,
            height - 28,
            100,
            20,
            Component.translatable("gui.villager_editor.voices_reload"),
            b -> reload.run()
        ));
        refresh();
        setInitialFocus(search);
    }

    private void refresh() {
        options.forEach(this::removeWidget);
        options.clear();
        // A blank query becomes an empty string, which every label contains, so all choices show.
        String query = search.getValue().toLowerCase(Locale.ROOT).strip();
        List<Choice> visible = choices.stream()
            .filter(c -> c.label().toLowerCase(Locale.ROOT).contains(query)
                || c.id().toLowerCase(Locale.ROOT).contains(query))
            .toList();
        // Each row takes 22 pixels after 110 pixels of header and footer. For example, height 240
        // gives 130 / 22 = 5 rows, and there is never less than one row.
        int rows = Math.max(1, (height - 110) / 22);
        // With 12 matches and 5 rows the offset stays within 0..7, so the last screen is full.
        // With fewer matches than rows it is forced to 0.
        offset = Math.clamp(offset, 0, Math.max(0, visible.size() - rows));
        for (int i = 0; i < rows && offset + i < visible.size(); i++) {
            Choice choice = visible.get(offset + i);
            ButtonWidget button = new ButtonWidget(width / 2 - 130, 60 + i * 22, 260, 20, Component.literal(choice.label()), b -> {
                choose.accept(choice);
                onClose();
            });
            String normalizedSelected = selectedId == null ? null : selectedId.strip();
            // The currently selected choice is disabled. Ids are compared after stripping
            // whitespace, and a null selection disables nothing.
            button.active = !Objects.equals(normalizedSelected, choice.id().strip());
            options.add(addRenderableWidget(button));
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up moves one row back and scrolling down one row forward. refresh clamps the
        // result, and the event is always consumed.
        offset += scrollY > 0 ? -1 : scrollY < 0 ? 1 : 0;
        refresh();
        return true;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
        graphics.centeredText(font, status, width / 2, height - 44, 0xFFAAAAAA);
    }
}
