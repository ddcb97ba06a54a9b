/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.core.component;

/** A kind of value an item stack may carry. */
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    @Override
    public String toString() {
        return name;
    }

    public static final class Builder<T> {
        private String name = "";

        public Builder<T> persistent(com.mojang.serialization.Codec<T> codec) {
            return this;
        }

        public Builder<T> networkSynchronized(Object codec) {
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>(name);
        }
    }
}
