/*
 * Base for book pages. Subclasses must draw themselves and may override text collection, opening,
 * written output and the page-turn answers, which default to doing nothing or returning true.
 */
package com.calnovel.mca.client.book.pages;

import com.calnovel.mca.client.gui.ExtendedBookScreen;

import java.util.List;

import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class Page {
    /**
     * By default a page yields one empty component, whatever keepJson is.
     */
    public List<Component> writtenPages(boolean keepJson) {
        return List.of(Component.empty());
    }

    public abstract void render(ExtendedBookScreen screen, GuiGraphicsExtractor context, int mouseX, int mouseY, float delta);

    public void visitText(ExtendedBookScreen screen, ActiveTextCollector visitor) {

    }

    public void open(boolean advancing) {

    }

    public boolean previousPage() {
        return true;
    }

    public boolean nextPage() {
        return true;
    }
}
