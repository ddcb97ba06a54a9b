/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** The in-game overlay; F1 hides it. */
public class Hud {
    private boolean isHidden;
    private Component overlayMessage;

    public void setOverlayMessage(Component message) {
        overlayMessage = message;
    }

    public void toggleHidden() {
        isHidden = !isHidden;
    }

    /** Health and the overlay message of the player, unless hidden. */
    public void extractRenderState(GuiGraphicsExtractor graphics, float partialTick) {
        if (isHidden) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            // Health is shown as text, not as the heart sprites Minecraft draws.
            graphics.text(minecraft.font, "Health: " + (int) Math.ceil(minecraft.player.getHealth()), 4, 4, 0xFFFF5555);
        }
        if (overlayMessage != null) {
            graphics.centeredText(minecraft.font, overlayMessage, minecraft.gui.getGuiScaledWidth() / 2,
                    minecraft.gui.getGuiScaledHeight() - 59, 0xFFFFFFFF);
        }
    }
}
