/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.nbt;

public final class LongTag {
    private LongTag() {
    }

    /**
     * Gives a NumericTag holding a Long, unlike Minecraft's LongTag.
     */
    public static NumericTag valueOf(long value) {
        return new NumericTag(value);
    }
}
