/*
 * Draws a button whose face is one half of a two-state sprite. The image's top half is used when
 * toggle is true and the bottom half otherwise, scaled to fit inside the button with its aspect
 * ratio kept.
 */
package com.calnovel.mca.client.gui.widget;

import com.calnovel.mca.util.compat.ButtonWidget;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class ToggleableTextureButtonWidget extends ButtonWidget {
    /// Width-to-height ratio of the sprite artwork, kept when scaling it into the button.
    private static final float SPRITE_ASPECT = 1.4f;

    private final Identifier texture;
    private final boolean toggle;

    public ToggleableTextureButtonWidget(
            int x, int y, int width, int height, Identifier texture, boolean toggle,
            Component tooltip, Button.OnPress onPress
    ) {
        super(x, y, width, height, Component.empty(), onPress, tooltip);
        this.texture = texture;
        this.toggle = toggle;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        extractDefaultSprite(context);
        // Leaves a 2-pixel inset on every side of the button face.
        float availW = width - 4;
        float availH = height - 4;
        float destHeight;
        float destWidth;
        // Fits the sprite to whichever side limits it. For a 20x20 button the space is 16x16, a
        // ratio of 1, below 1.4, so the width is 16 and the height is 16/1.4 ≈ 11.43.
        if (availW / availH > SPRITE_ASPECT) {
            destHeight = availH;
            destWidth = availH * SPRITE_ASPECT;
        } else {
            destWidth = availW;
            destHeight = availW / SPRITE_ASPECT;
        }
        // Centres the scaled sprite inside the full button.
        float x0 = getX() + (width - destWidth) / 2;
        float x1 = x0 + destWidth;
        float y0 = getY() + (height - destHeight) / 2;
        float y1 = y0 + destHeight;
        float v0 = toggle ? 0 : .5f;
        float v1 = v0 + .5f;
        WidgetUtils.drawTexturedQuad(context, texture, x0, x1, y0, y1, 0, 1, v0, v1);
    }
}
