/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;

/** What the window shows: the HUD, the debug overlay and the open screen, at a fixed GUI size. */
public class Gui {
    private final Minecraft minecraft;
    public final Hud hud = new Hud();
    public final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private Screen screen;
    private int width = 480;
    private int height = 270;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /** Closes the old screen and lays out the new one (again, if it is the same). */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && old != next) {
            old.removed();
        }
        screen = next;
        if (next != null) {
            next.init(minecraft, width, height);
        }
    }

    public int getGuiScaledWidth() {
        return width;
    }

    public int getGuiScaledHeight() {
        return height;
    }

    /** A new window size lays the open screen out again. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (screen != null) {
            screen.init(minecraft, width, height);
        }
    }

    public void tick() {
        if (screen != null) {
            screen.tick();
        }
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        hud.extractRenderState(graphics, partialTick);
        debugOverlay.extractRenderState(graphics);
        if (screen != null) {
            graphics.nextStratum();
            screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }
}
