/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.nbt;

public final class DoubleTag {
    private DoubleTag() {
    }

    /**
     * Gives a NumericTag holding a Double, unlike Minecraft's DoubleTag.
     */
    public static NumericTag valueOf(double value) {
        return new NumericTag(value);
    }
}
