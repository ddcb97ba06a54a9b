/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.nbt;

import java.util.Optional;

/**
 * Minecraft has one tag class per number kind, while here NumericTag holds all six.
 */
public sealed interface Tag permits CompoundTag, ListTag, StringTag, NumericTag, IntArrayTag, LongArrayTag {
    Tag copy();

    default Optional<String> asString() {
        return Optional.empty();
    }

    default Optional<CompoundTag> asCompound() {
        return this instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    default Optional<Integer> asInt() {
        return this instanceof NumericTag n ? Optional.of(n.value().intValue()) : Optional.empty();
    }

    default Optional<Long> asLong() {
        return this instanceof NumericTag n ? Optional.of(n.value().longValue()) : Optional.empty();
    }

    default Optional<Double> asDouble() {
        return this instanceof NumericTag n ? Optional.of(n.value().doubleValue()) : Optional.empty();
    }

    default Optional<Boolean> asBoolean() {
        return this instanceof NumericTag n ? Optional.of(n.value().intValue() != 0) : Optional.empty();
    }
}
