/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.nbt;

/**
 * Record equality compares the array by reference; Minecraft's LongArrayTag compares contents.
 */
public record LongArrayTag(long[] value) implements Tag {
    @Override
    public Tag copy() {
        return new LongArrayTag(value.clone());
    }
}
