/*
 * A page that draws nothing and keeps every other default page behavior.
 */
package com.calnovel.mca.client.book.pages;

import com.calnovel.mca.client.gui.ExtendedBookScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public class EmptyPage extends Page {

    @Override
    public void render(ExtendedBookScreen screen, GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {

    }
}
