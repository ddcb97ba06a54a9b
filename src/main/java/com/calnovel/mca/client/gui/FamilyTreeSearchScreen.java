/*
 * Base for family tree searches. Typing sends a lookup to the server, and the answer arrives
 * through setList. The screen then pages through that list five entries at a time, each shown as a
 * name button and a delete button. The page number is shared by the row builder and drawing, and
 * is clamped whenever rows are rebuilt, so a shrinking list never leaves it past the end.
 * Subclasses supply what selecting does and may add deleting, a hint line, per-row drawing and
 * earlier click handling.
 */
package com.calnovel.mca.client.gui;

import com.calnovel.mca.network.FamilyTreeSearchEntry;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.FamilyTreeUUIDLookup;
import com.calnovel.mca.util.compat.ButtonWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Searches the family tree by name: a search box, five results per page (a click selects one, ✕
 * deletes it), page arrows and Done. The server answers each search with the list.
 */
public abstract class FamilyTreeSearchScreen extends Screen {
    private static final int PER_PAGE = 5;

    /**
     * Last term sent. It is kept across re-init so that the box shows it again.
     */
    protected String searchTerm = "";
    protected List<FamilyTreeSearchEntry> list = new ArrayList<>();
    protected int pageNumber;
    /**
     * Both buttons of each shown row, tracked so that refreshRows removes exactly these and leaves
     * the fixed widgets alone.
     */
    private final List<ButtonWidget> rows = new ArrayList<>();
    private EditBox search;

    protected FamilyTreeSearchScreen(Component title) {
        super(title);
    }

    @Override
    protected void init() {
        search = addRenderableWidget(new EditBox(font, width / 2 - 100, height / 2 - 80, 200, 18, Component.translatable("gui.search")));
        search.setMaxLength(64);
        // setValue runs before setResponder is attached, so restoring the term on re-init sends no
        // new search.
        search.setValue(searchTerm);
        search.setHint(Component.translatable("gui.search"));
        // Each change searches again from the first page.
        search.setResponder(text -> {
            // Text equal to the last term sent is skipped.
            if (!text.equals(searchTerm)) {
                pageNumber = 0;
                searchVillager(text);
            }
        });
        addRenderableWidget(new ButtonWidget(width / 2 - 125, height / 2 + 56, 20, 20, Component.literal("‹"), b -> turn(-1)));
        addRenderableWidget(new ButtonWidget(width / 2 + 105, height / 2 + 56, 20, 20, Component.literal("›"), b -> turn(1)));
        addRenderableWidget(new ButtonWidget(width / 2 - 50, height / 2 + 82, 100, 20, Component.translatable("gui.done"), b -> onClose()));
        setInitialFocus(search);
        // The screen's widgets are already cleared before init, so only the tracking list is
        // emptied here.
        rows.clear();
        refreshRows();
    }

    private int pages() {
        // Ceiling of size / 5, with a minimum of 1. 0 results give 1 page, 5 give 1, and 6 give 2.
        return Math.max(1, (list.size() + PER_PAGE - 1) / PER_PAGE);
    }

    private void turn(int step) {
        // The clamp keeps the page between 0 and pages() − 1, so ‹ on the first page or › on the
        // last just rebuilds the same rows.
        pageNumber = Math.clamp(pageNumber + step, 0, pages() - 1);
        refreshRows();
    }

    /** The y of a result row, shifted down 4 when a search hint is shown. */
    private int rowY(int row) {
        // Rows are 21 apart. On a 240-high screen, row 2 sits at 120 − 52 + 42 = 110, or at 114
        // with a hint.
        return height / 2 - 52 + (getSearchHint() == null ? 0 : 4) + row * 21;
    }

    private void refreshRows() {
        rows.forEach(this::removeWidget);
        rows.clear();
        // Re-clamped here because setList or removeSearchResult may have shortened the list since
        // the page was set.
        pageNumber = Math.clamp(pageNumber, 0, pages() - 1);
        for (int i = 0; i < PER_PAGE; i++) {
            int index = pageNumber * PER_PAGE + i;
            // The last page may hold fewer than five rows.
            if (index >= list.size()) break;
            FamilyTreeSearchEntry entry = list.get(index);
            Component parents = Component.translatable("gui.family_tree.parents",
                    entry.father().isEmpty() ? "?" : entry.father(), entry.mother().isEmpty() ? "?" : entry.mother());
            rows.add(addRenderableWidget(new ButtonWidget(width / 2 - 100, rowY(i), 160, 20, Component.literal(entry.name()),
                    b -> selectVillager(entry.name(), entry.uuid()), parents)));
            rows.add(addRenderableWidget(new ButtonWidget(width / 2 + 84, rowY(i), 20, 20, Component.literal("✕"),
                    b -> deleteVillager(entry), Component.translatable("gui.family_tree.delete"))));
        }
    }

    /** Sends the search; the results come back through {@link #setList}. */
    protected void searchVillager(String search) {
        this.searchTerm = search;
        // The deceased-only flag from acceptsDeceasedVillagersOnly is sent with the term.
        Network.sendToServer(new FamilyTreeUUIDLookup(search, acceptsDeceasedVillagersOnly()));
    }

    /** The server's results replace the shown list. */
    public void setList(List<FamilyTreeSearchEntry> list) {
        // Copied into a mutable list because removeSearchResult edits it in place. Before the
        // screen is shown, minecraft is null and init builds the rows later.
        this.list = new ArrayList<>(list);
        if (minecraft != null) refreshRows();
    }

    protected void removeSearchResult(UUID villager) {
        // Drops every entry with that UUID, then rebuilds; the page is re-clamped if it becomes
        // empty.
        list.removeIf(entry -> entry.uuid().equals(villager));
        if (minecraft != null) refreshRows();
    }

    public boolean acceptsDeceasedVillagersOnly() {
        return false;
    }

    protected abstract void selectVillager(String name, UUID villager);

    /** Deleting is not offered unless a subclass handles it; true when it did. */
    protected boolean deleteVillager(FamilyTreeSearchEntry villager) {
        return false;
    }

    /** A line under the search box, or null for none. */
    protected Component getSearchHint() {
        return null;
    }

    /** Extra drawing on a shown row. */
    protected void renderRowExtra(GuiGraphicsExtractor context, FamilyTreeSearchEntry villager, int y) {
    }

    /** Clicks a subclass handles before the widgets; true when used. */
    protected boolean mouseClickedExtra(MouseButtonEvent event) {
        return false;
    }

    protected boolean isMouseWithin(int x, int y, int width, int height) {
        // Half-open box: a point at x + width or y + height is outside.
        return getMouseX() >= x && getMouseY() >= y && getMouseX() < x + width && getMouseY() < y + height;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The click position goes through mouseMoved before any handler runs.
        mouseMoved(event.x(), event.y());
        // A true from mouseClickedExtra stops the click from reaching the widgets.
        return mouseClickedExtra(event) || super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up goes back a page and scrolling down goes forward. Zero scroll rebuilds the
        // same page, and the scroll is always consumed.
        turn(scrollY > 0 ? -1 : scrollY < 0 ? 1 : 0);
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.centeredText(font, title, width / 2, height / 2 - 100, 0xFFFFFFFF);
        Component hint = getSearchHint();
        if (hint != null) graphics.centeredText(font, hint, width / 2, height / 2 - 60, 0xFFAAAAAA);
        // The empty notice takes row 0's slot, 6 pixels down so it sits mid-row.
        if (list.isEmpty()) graphics.centeredText(font, Component.translatable("gui.family_tree.no_results"), width / 2, rowY(0) + 6, 0xFFAAAAAA);
        for (int i = 0; i < PER_PAGE; i++) {
            // Same slice as refreshRows, so the extras line up with the shown buttons.
            int index = pageNumber * PER_PAGE + i;
            if (index >= list.size()) break;
            renderRowExtra(graphics, list.get(index), rowY(i));
        }
        // The page number is shown 1-based, e.g. "2 / 3".
        graphics.centeredText(font, Component.literal((pageNumber + 1) + " / " + pages()), width / 2, height / 2 + 62, 0xFFAAAAAA);
    }
}
