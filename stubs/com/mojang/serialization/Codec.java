/* Minecraft stand-in (not part of the mod): DataFixerUpper serialization, only what the mod uses. */
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Tag encode(A value);

    A decode(Tag tag);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromTag(encode(value)));
        } catch (RuntimeException e) {
            return DataResult.error("Cannot encode " + value + ": " + e.getMessage());
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            A value = decode(ops.toTag(input));
            return value == null ? DataResult.error("Cannot decode " + input) : DataResult.success(value);
        } catch (RuntimeException e) {
            return DataResult.error("Cannot decode " + input + ": " + e.getMessage());
        }
    }

    /** A codec from an encoder and a decoder over NBT tags; a decoder that throws or answers null fails the parse. */
    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override
            public Tag encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Tag tag) {
                return decoder.apply(tag);
            }
        };
    }
}
