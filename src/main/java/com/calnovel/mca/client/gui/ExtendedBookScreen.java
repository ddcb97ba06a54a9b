/*
 * Displays a Book, an unmodifiable list of pages with a name, a background and a shadow flag, one
 * page at a time. The screen holds the current page index. nextPage and previousPage first ask the
 * current page whether to leave it, then tell the new page it was opened, forward or backward.
 * Buttons are built in init, and their visibility follows the index after every turn. Drawing puts
 * down the background, then the page counter, then the current page.
 */
package com.calnovel.mca.client.gui;

import com.calnovel.mca.client.book.BookText;
import com.calnovel.mca.client.book.pages.Page;
import com.calnovel.mca.util.compat.ButtonWidget;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Reads one of the mod's books: a 192-pixel page in the middle, arrows to turn pages (a page may
 * take the turn itself), Page Up/Down and the arrow keys too, and Done.
 */
public class ExtendedBookScreen extends Screen {
    private final Book book;
    private int page;
    private ButtonWidget previous;
    private ButtonWidget next;

    /** A book: its name (for its title), its pages, its background and whether text has a shadow. */
    public static final class Book {
        private final String name;
        private final List<Page> pages;
        private final Identifier background;
        private final boolean textShadow;

        public Book(String name, List<Page> pages, Identifier background, boolean textShadow) {
            // Rejected here because the screen constructor and drawing index into the list from
            // page 0.
            if (pages.isEmpty()) throw new IllegalArgumentException("A book needs a page");
            this.name = name;
            // List.copyOf makes an unmodifiable copy and throws on null pages, so later changes to
            // the caller's list cannot shift pages under the index.
            this.pages = List.copyOf(pages);
            this.background = background;
            this.textShadow = textShadow;
        }

        public String getName() {
            return name;
        }

        public List<Page> getPages() {
            return pages;
        }

        public Identifier getBackground() {
            return background;
        }

        public boolean hasTextShadow() {
            return textShadow;
        }
    }

    public ExtendedBookScreen(Book book) {
        super(Component.literal(BookText.title(book.getName())));
        this.book = book;
        // The first page is opened here with true, as for a forward turn, because nextPage only
        // opens pages reached by turning.
        book.getPages().getFirst().open(true);
    }

    public Font getTextRenderer() {
        return font;
    }

    public Book getBook() {
        return book;
    }

    public int getPage() {
        return page;
    }

    @Override
    protected void init() {
        // Left edge of the 192-pixel page centred on screen.
        int left = (width - 192) / 2;
        addRenderableWidget(new ButtonWidget(width / 2 - 100, 196, 200, 20, Component.translatable("gui.done"), b -> onClose()));
        previous = addRenderableWidget(new ButtonWidget(left + 43, 159, 23, 13, Component.literal("‹"), b -> previousPage()));
        next = addRenderableWidget(new ButtonWidget(left + 116, 159, 23, 13, Component.literal("›"), b -> nextPage()));
        updateButtons();
    }

    private void updateButtons() {
        // The null checks cover turns made before init has built the buttons.
        if (previous != null) previous.visible = page > 0;
        if (next != null) next.visible = page < book.getPages().size() - 1;
    }

    /** Turns forward unless this is the last page or the page keeps the step. */
    public void nextPage() {
        // Short-circuit: on the last page, the current page is not asked. Otherwise, a false from
        // its nextPage keeps the index where it is.
        if (page < book.getPages().size() - 1 && book.getPages().get(page).nextPage()) {
            page++;
            book.getPages().get(page).open(true);
        }
        updateButtons();
    }

    public void previousPage() {
        if (page > 0 && book.getPages().get(page).previousPage()) {
            page--;
            // False tells the page it was reached by turning back.
            book.getPages().get(page).open(false);
        }
        updateButtons();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        switch (event.key()) {
            // GLFW key codes: 266 Page Up and 263 left arrow turn back, while 267 Page Down and
            // 262 right arrow turn forward. Handled keys are consumed.
            case 266, 263 -> previousPage();
            case 267, 262 -> nextPage();
            default -> {
                // Other keys, Escape included, go to the default handling.
                return super.keyPressed(event);
            }
        }
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        int left = (width - 192) / 2;
        // The UV range 0 to 0.75 (192/256) takes the top-left 192-pixel square of the background,
        // drawn from y 2 to 194.
        graphics.texturedQuad(book.getBackground(), left, left + 192, 2, 194, 0, 192 / 256f, 0, 192 / 256f);
        Component indicator = Component.translatable("book.pageIndicator", page + 1, book.getPages().size());
        // The counter is 1-based and ends 44 pixels before the page's right edge. On a 400-wide
        // screen with a 30-pixel label, x = 104 + 192 − 44 − 30 = 222.
        graphics.text(font, indicator, left + 192 - 44 - font.width(indicator), 18, 0xFF000000, false);
        // The page is drawn last, over the background and counter.
        book.getPages().get(page).render(this, graphics, mouseX, mouseY, delta);
    }
}
