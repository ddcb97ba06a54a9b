/*
 * Shows one page of book text. The content is given directly or comes from a translation key built
 * from a book name and page number. It is wrapped on first use and cached, and the same cached
 * lines feed both drawing and the text visitor. Written-page export returns either the raw
 * component or the one passed through BookText.paper.
 */
package com.calnovel.mca.client.book.pages;

import com.calnovel.mca.client.book.BookText;
import com.calnovel.mca.client.gui.ExtendedBookScreen;

import java.util.List;

import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A page of text, black on paper, wrapped to the page width; at most 14 lines show. */
public class TextPage extends Page {
    /** Width of the text area of a page. */
    private static final int TEXT_WIDTH = 114;
    /**
     * Lines past this count are neither drawn nor visited. At 9 pixels per line, the last line
     * drawn starts at y 32 + 13 × 9 = 149.
     */
    private static final int MAX_LINES = 14;

    public Component content;
    /**
     * Null until the first getCachedPage call, and never reset, so changing content afterwards
     * keeps the old lines.
     */
    private List<FormattedCharSequence> cachedPage;

    /** Page number page of the named book, from the key mca.books.name.page. */
    public TextPage(String name, int page) {
        this(BookText.translated("mca.books." + name + "." + page));
    }

    public TextPage(Component content) {
        this.content = content;
    }

    /** The wrapped lines, made once. */
    public List<FormattedCharSequence> getCachedPage(ExtendedBookScreen screen) {
        if (cachedPage == null) {
            // Null content caches an empty list, so render and visitText do nothing. The wrap uses
            // the font of the screen that asks first.
            cachedPage = content == null ? List.of() : screen.getTextRenderer().split(BookText.paper(content), TEXT_WIDTH);
        }
        return cachedPage;
    }

    @Override
    public List<Component> writtenPages(boolean keepJson) {
        // Without content, the base Page decides what is written.
        if (content == null) return super.writtenPages(keepJson);
        return List.of(keepJson ? content : BookText.paper(content));
    }

    @Override
    public void render(ExtendedBookScreen screen, GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        if (content == null) return;
        // Left edge of the centred 192-pixel page, with text starting 36 pixels in. On a 400-wide
        // screen, left is 104 and the text x is 140.
        int left = (screen.width - 192) / 2;
        List<FormattedCharSequence> lines = getCachedPage(screen);
        for (int line = 0; line < Math.min(MAX_LINES, lines.size()); line++) {
            context.text(screen.getTextRenderer(), lines.get(line), left + 36, 32 + line * 9, 0xFF000000, screen.getBook().hasTextShadow());
        }
    }

    @Override
    public void visitText(ExtendedBookScreen screen, ActiveTextCollector visitor) {
        int left = (screen.width - 192) / 2;
        List<FormattedCharSequence> lines = getCachedPage(screen);
        // Same positions as render, so visited text matches what is drawn.
        for (int line = 0; line < Math.min(MAX_LINES, lines.size()); line++) {
            visitor.accept(left + 36, 32 + line * 9, lines.get(line));
        }
    }
}
