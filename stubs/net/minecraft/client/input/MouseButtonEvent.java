/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.input;

/** A mouse button press at a position in GUI coordinates; button 0 is left, 1 right. */
public record MouseButtonEvent(double x, double y, int button) {
}
