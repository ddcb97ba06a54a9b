/*
 * Builds a searchable dropdown picker for a screen: pressing the button opens a menu made of a
 * search box, up to eight option buttons and an optional pair of scroll buttons. Each screen can
 * have at most one open menu, which is tracked in a shared static map. Each rebuild removes every
 * menu widget through the remove callback and adds new ones through the add callback. The owning
 * screen must forward its overlay drawing, mouse clicks, scrolling and key presses to the static
 * methods so the open menu draws on top and takes input first.
 */
package com.calnovel.mca.client.gui.widget;

import com.calnovel.mca.util.compat.ButtonWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class DropdownWidget<T> extends ButtonWidget {
    /**
     * Maps each screen to its one open dropdown. Weak keys let the entry go once the screen is no
     * longer referenced elsewhere.
     */
    private static final Map<Screen, DropdownWidget<?>> OPEN = new WeakHashMap<>();

    private final Screen owner;
    private final Consumer<AbstractWidget> add;
    private final Consumer<AbstractWidget> remove;
    /**
     * Fixed list of choices. It is copied in the constructor, so later changes to the caller's
     * list have no effect.
     */
    private final List<T> values;
    private final Function<T, Component> label;
    private final Consumer<T> changed;
    /**
     * Widgets that make up the open menu. It is empty while the menu is closed, and the overlay
     * and click handling use it as the menu's area.
     */
    private final List<AbstractWidget> options = new ArrayList<>();

    private T selected;
    /**
     * Index into the filtered list of the first option row shown. Every rebuild clamps it.
     */
    private int offset;
    private String query = "";
    private EditBox search;

    public DropdownWidget(
            Screen owner,
            Consumer<AbstractWidget> add,
            Consumer<AbstractWidget> remove,
            int x,
            int y,
            int width,
            int height,
            List<T> values,
            T selected,
            Function<T, Component> label,
            Consumer<T> changed
    ) {
        // The button text is the selected value's label followed by a down-arrow, and each press
        // flips this dropdown open or closed.
        super(x, y, width, height, label.apply(selected).copy().append(" ▾"), b -> ((DropdownWidget<?>) b).toggle());
        this.owner = owner;
        this.add = add;
        this.remove = remove;
        this.values = List.copyOf(values);
        this.selected = selected;
        this.label = label;
        this.changed = changed;
    }

    /**
     * Pressing an open dropdown closes it. Otherwise any other open dropdown on the screen is
     * closed first, so only one menu exists per screen.
     */
    private void toggle() {
        if (OPEN.get(owner) == this) {
            close(owner);
            return;
        }
        close(owner);
        OPEN.put(owner, this);
        query = "";
        // Scrolls so the selected value sits in the fourth row, for example index 10 gives offset
        // 7. A value not in the list gives indexOf -1, which falls back to 0.
        offset = Math.max(0, values.indexOf(selected) - 3);
        showOptions();
        // This only works after showOptions has run, because search is created there.
        owner.setFocused(search);
        search.setFocused(true);
    }

    /**
     * Rebuilds the whole menu from query and offset. Focus and cursor are read first because the
     * old search box is about to be thrown away, and that keeps typing continuous across rebuilds.
     */
    private void showOptions() {
        boolean focused = search != null && search.isFocused();
        int cursor = search == null ? query.length() : search.getCursorPosition();

        options.forEach(remove);
        options.clear();
        List<T> filtered = values.stream()
                .filter(value -> label.apply(value).getString().toLowerCase(Locale.ROOT)
                        .contains(query.toLowerCase(Locale.ROOT)))
                .toList();
        // Rows that fit the screen, at least 1 and at most 8, capped by the number of matches. A
        // 240-high screen gives (240-56)/20 = 9, so 8 rows. With 3 matches that drops to 3, and
        // with no matches it is 0.
        int visible = Math.min(Math.max(1, Math.min(8, (owner.height - 56) / 20)), filtered.size());
        offset = Math.clamp(offset, 0, Math.max(0, filtered.size() - visible));
        // Menu height: the search row plus the option rows, plus a scroll row when not all matches
        // fit. With 8 visible out of 20 matches that is (8+1+1)*20 = 200.
        int total = (visible + 1 + (filtered.size() > visible ? 1 : 0)) * 20;
        int y = getY() + getHeight() + 1;
        // If the menu would run past the bottom margin, it opens above the button instead, kept at
        // least 4 pixels from the top.
        if (y + total > owner.height - 4) y = Math.max(4, getY() - total - 1);
        int menuWidth = Math.max(100, getWidth());
        // Keeps the menu, which is at least 100 wide, 4 pixels inside both screen edges where the
        // screen is wide enough.
        int x = Math.clamp(getX(), 4, Math.max(4, owner.width - menuWidth - 4));
        search = new EditBox(Minecraft.getInstance().font, x, y, menuWidth, 18,
                Component.translatable("gui.villager_editor.search"));
        search.setHint(Component.translatable("gui.villager_editor.search"));
        search.setMaxLength(128);
        // The value is set before the responder is attached, so the responder only reacts to the
        // user's typing.
        search.setValue(query);
        search.setCursorPosition(Math.min(cursor, query.length()));
        // Each edit resets scrolling to the first match and rebuilds the menu.
        search.setResponder(text -> {
            query = text;
            offset = 0;
            showOptions();
        });
        options.add(search);
        add.accept(search);

        for (int i = 0; i < visible; i++) {
            T value = filtered.get(offset + i);
            ButtonWidget option = new ButtonWidget(
                    x,
                    y + (i + 1) * 20,
                    menuWidth,
                    20,
                    label.apply(value),
                    button -> {
                        // Selection updates the button text and closes the menu before telling the
                        // listener.
                        selected = value;
                        setMessage(label.apply(value).copy().append(" ▾"));
                        close(owner);
                        changed.accept(value);
                    }
            );
            // The row for the current value is disabled, so picking it again is impossible.
            option.active = !Objects.equals(value, selected);
            options.add(option);
            add.accept(option);
        }
        if (filtered.size() > visible) {
            // Splits the scroll row between the two buttons. With an odd width the down button
            // gets the extra pixel, for example 101 gives 50 and 51.
            int half = menuWidth / 2;
            ButtonWidget up = new ButtonWidget(x, y + (visible + 1) * 20, half, 20,
                    Component.literal("▲"), button -> {
                offset--;
                showOptions();
            });
            ButtonWidget down = new ButtonWidget(x + half, y + (visible + 1) * 20,
                    menuWidth - half, 20, Component.literal("▼"), button -> {
                offset++;
                showOptions();
            });
            // Arrows are disabled at each end of the list.
            up.active = offset > 0;
            down.active = offset + visible < filtered.size();
            options.add(up);
            options.add(down);
            add.accept(up);
            add.accept(down);
        }
        if (focused) {
            owner.setFocused(search);
            search.setFocused(true);
        }
    }

    /**
     * Draws the open menu in a new stratum above the screen's other widgets, on a filled rectangle
     * one pixel larger than the bounding box of all its widgets.
     */
    public static void extractOverlay(
            Screen owner,
            GuiGraphicsExtractor context,
            int mouseX,
            int mouseY,
            float delta
    ) {
        DropdownWidget<?> open = OPEN.get(owner);
        if (open == null || open.options.isEmpty()) return;
        context.nextStratum();
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = 0;
        int bottom = 0;
        for (AbstractWidget option : open.options) {
            left = Math.min(left, option.getX());
            top = Math.min(top, option.getY());
            right = Math.max(right, option.getX() + option.getWidth());
            bottom = Math.max(bottom, option.getY() + option.getHeight());
        }
        int color = -14671840;
        context.fill(left - 1, top - 1, right + 1, bottom + 1, color);
        for (AbstractWidget option : open.options) option.extractRenderState(context, mouseX, mouseY, delta);
    }

    public static boolean isOpen(Screen owner) {
        return OPEN.containsKey(owner);
    }

    /**
     * Clears the screen's focus only if it was on the menu's search box, then removes every menu
     * widget from the screen.
     */
    public static void close(Screen owner) {
        DropdownWidget<?> open = OPEN.remove(owner);
        if (open != null) {
            if (owner.getFocused() == open.search) owner.setFocused(null);
            open.options.forEach(open.remove);
            open.options.clear();
            open.search = null;
        }
    }

    /**
     * While a menu is open, every click is consumed. A click on a menu widget is passed to it, and
     * a click anywhere else closes the menu without reaching what lies beneath.
     */
    public static boolean click(Screen owner, MouseButtonEvent event, boolean doubleClick) {
        DropdownWidget<?> open = OPEN.get(owner);
        if (open == null) return false;
        // Iterates a copy because clicking an option or arrow closes or rebuilds the menu, which
        // changes options.
        for (AbstractWidget option : List.copyOf(open.options)) {
            if (option.isMouseOver(event.x(), event.y())) {
                option.mouseClicked(event, doubleClick);
                if (option == open.search) {
                    owner.setFocused(option);
                    option.setFocused(true);
                }
                return true;
            }
        }
        close(owner);
        return true;
    }

    /**
     * Any positive amount scrolls up one row and any negative amount scrolls down one row.
     * showOptions clamps the result to the valid range.
     */
    public static boolean scroll(Screen owner, double amount) {
        DropdownWidget<?> open = OPEN.get(owner);
        if (open == null) return false;
        open.offset += amount > 0 ? -1 : amount < 0 ? 1 : 0;
        open.showOptions();
        return true;
    }

    /**
     * Escape closes the open menu and is consumed, so it does not also close the screen.
     */
    public static boolean escape(Screen owner, int key) {
        if (key == GLFW.GLFW_KEY_ESCAPE && OPEN.containsKey(owner)) {
            close(owner);
            return true;
        }
        return false;
    }
}
