/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.nbt;

/**
 * Record equality compares the array by reference; Minecraft's IntArrayTag compares contents.
 */
public record IntArrayTag(int[] value) implements Tag {
    @Override
    public Tag copy() {
        return new IntArrayTag(value.clone());
    }
}
