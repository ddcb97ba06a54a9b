/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.gui.components;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The F3 overlay: position and facing of the player, when shown. */
public class DebugScreenOverlay {
    private boolean show;

    public void toggleOverlay() {
        show = !show;
    }

    public boolean showDebugScreen() {
        return show;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        if (!show) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // This shows far less than Minecraft's F3 screen, only position and game time.
        graphics.text(minecraft.font, "Minecraft stand-in", 2, 2, 0xFFE0E0E0);
        if (minecraft.player != null) {
            graphics.text(minecraft.font, String.format(Locale.ROOT, "XYZ: %.3f / %.3f / %.3f", minecraft.player.getX(),
                    minecraft.player.getY(), minecraft.player.getZ()), 2, 11, 0xFFE0E0E0);
        }
        if (minecraft.level != null) {
            graphics.text(minecraft.font, "Time: " + minecraft.level.getGameTime(), 2, 20, 0xFFE0E0E0);
        }
    }
}
