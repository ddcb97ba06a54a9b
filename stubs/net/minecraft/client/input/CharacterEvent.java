/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.input;

/** A typed character. */
public record CharacterEvent(int codepoint, int modifiers) {
}
