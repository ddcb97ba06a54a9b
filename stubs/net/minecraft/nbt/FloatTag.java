/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.nbt;

public final class FloatTag {
    private FloatTag() {
    }

    /**
     * Gives a NumericTag holding a Float, unlike Minecraft's FloatTag.
     */
    public static NumericTag valueOf(float value) {
        return new NumericTag(value);
    }
}
