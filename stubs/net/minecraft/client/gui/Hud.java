/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.gui;

/** The in-game overlay; F1 hides it. */
public class Hud {
    private boolean isHidden;
}
