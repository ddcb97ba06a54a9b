/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.nbt;

public final class ByteTag {
    private ByteTag() {
    }

    /**
     * Gives a NumericTag holding a Byte, unlike Minecraft, which returns a ByteTag.
     */
    public static NumericTag valueOf(byte value) {
        return new NumericTag(value);
    }
}
