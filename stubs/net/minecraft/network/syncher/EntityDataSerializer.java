/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

/** How a synced value is copied. */
public record EntityDataSerializer<T>(UnaryOperator<T> copy) {
}
