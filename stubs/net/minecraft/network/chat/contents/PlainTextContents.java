/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** Literal text. */
public record PlainTextContents(String text) implements ComponentContents {
}
