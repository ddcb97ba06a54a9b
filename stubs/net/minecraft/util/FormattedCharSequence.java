/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.util;

/** A line of text ready to draw; the stand-in keeps it as plain text. */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
