package com.calnovel.mca.client.gui.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * This holds static drawing helpers only and is never instantiated.
 */
public final class WidgetUtils {
    private WidgetUtils() {
    }

    /**
     * Draws the UV rectangle u0..u1, v0..v1 (fractions of the texture) of a texture over the
     * screen rectangle x0..x1, y0..y1, which may have fractional corners.
     */
    public static void drawTexturedQuad(GuiGraphicsExtractor context, Identifier texture, float x0, float x1, float y0, float y1,
                                        float u0, float u1, float v0, float v1) {
        // Mind the argument order: both x, then both y, then u0 and u1, then v0 and v1, not corner
        // pairs.
        context.texturedQuad(texture, x0, x1, y0, y1, u0, u1, v0, v1);
    }
}
