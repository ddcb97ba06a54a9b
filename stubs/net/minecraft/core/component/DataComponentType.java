/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;

/** A kind of value an item stack may carry; a persistent type has a codec and is saved with the stack. */
public final class DataComponentType<T> {
    private final String name;
    private final Codec<T> codec;

    public DataComponentType(String name) {
        this(name, null);
    }

    private DataComponentType(String name, Codec<T> codec) {
        this.name = name;
        this.codec = codec;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** The codec, or null when the type is not saved. */
    public Codec<T> codec() {
        return codec;
    }

    public boolean isTransient() {
        return codec == null;
    }

    @Override
    public String toString() {
        var id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
        return id != null ? id.toString() : name;
    }

    public static final class Builder<T> {
        private Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        /** Network codecs are not used: client and server share the JVM. */
        public Builder<T> networkSynchronized(Object streamCodec) {
            return this;
        }

        public Builder<T> cacheEncoding() {
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>("", codec);
        }
    }
}
