/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.network.chat;

/** What a text component holds apart from its style and siblings. */
public interface ComponentContents {
}
