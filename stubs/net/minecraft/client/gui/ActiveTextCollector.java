/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.gui;

import net.minecraft.util.FormattedCharSequence;

/** Receives the lines of text a page shows, with their positions (for clicks and narration). */
@FunctionalInterface
public interface ActiveTextCollector {
    void accept(int x, int y, FormattedCharSequence text);
}
