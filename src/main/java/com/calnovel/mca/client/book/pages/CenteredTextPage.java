/*
 * Draws up to 14 lines of page text, each centered horizontally, with the block of lines centered
 * vertically on the book page.
 */
package com.calnovel.mca.client.book.pages;

import com.calnovel.mca.client.gui.ExtendedBookScreen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class CenteredTextPage extends TextPage {
    public CenteredTextPage(String name, int page) {
        super(name, page);
    }

    public CenteredTextPage(Component content) {
        super(content);
    }

    @Override
    public void render(ExtendedBookScreen screen, GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        if (content == null) return;
        Font textRenderer = screen.getTextRenderer();
        int lineCount = Math.min(14, getCachedPage(screen).size());
        // Left edge of a 192-pixel-wide book centered on the screen; each line is centered at left
        // + 93.
        int left = (screen.width - 192) / 2;

        for (int line = 0; line < lineCount; ++line) {
            FormattedCharSequence orderedText = getCachedPage(screen).get(line);
            int x = left + 36;
            // Lines are 9 pixels apart and begin at row 7 - lineCount / 2 (integer division). So 4
            // lines start at y = 32 + 5 × 9 = 77, while 14 lines start at 32.
            context.text(
                    textRenderer, orderedText,
                    x + 57 - textRenderer.width(orderedText) / 2,
                    32 + (line + 7 - lineCount / 2) * 9,
                    0xFF000000, screen.getBook().hasTextShadow()
            );
        }
    }
}
