/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.nbt;

public final class IntTag {
    private IntTag() {
    }

    /**
     * Gives a NumericTag holding an Integer, unlike Minecraft's IntTag.
     */
    public static NumericTag valueOf(int value) {
        return new NumericTag(value);
    }
}
