/* Minecraft stand-in (not part of the mod): DataFixerUpper serialization, only what the mod uses. */
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Codec<String> STRING = of(net.minecraft.nbt.StringTag::valueOf, tag -> ((net.minecraft.nbt.StringTag) tag).value());
    Codec<Integer> INT = of(net.minecraft.nbt.IntTag::valueOf, tag -> tag.asInt().orElseThrow());
    Codec<Boolean> BOOL = of(b -> net.minecraft.nbt.ByteTag.valueOf((byte) (b ? 1 : 0)), tag -> tag.asBoolean().orElseThrow());

    /** A list of values, as a list tag. */
    default Codec<java.util.List<A>> listOf() {
        return of(list -> {
            net.minecraft.nbt.ListTag out = new net.minecraft.nbt.ListTag();
            list.forEach(v -> out.add(encode(v)));
            return out;
        }, tag -> ((net.minecraft.nbt.ListTag) tag).stream().map(this::decode).toList());
    }

    /** This codec's values read as S through a parse that may fail, and written back from S. */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return of(value -> encode(from.apply(value)), tag -> to.apply(decode(tag)).getOrThrow());
    }

    Tag encode(A value);

    A decode(Tag tag);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        // Any runtime exception becomes an error result here and in parse. DataFixerUpper lets it
        // propagate.
        try {
            return DataResult.success(net.minecraft.resources.RegistryOps.using(ops, () -> ops.fromTag(encode(value))));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Cannot encode " + value + ": " + e.getMessage());
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            A value = net.minecraft.resources.RegistryOps.using(ops, () -> decode(ops.toTag(input)));
            return value == null ? DataResult.error(() -> "Cannot decode " + input) : DataResult.success(value);
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Cannot decode " + input + ": " + e.getMessage());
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
