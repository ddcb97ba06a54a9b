/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends Iterable<T>, HolderLookup<T> {
    ResourceKey<? extends Registry<T>> key();

    T getValue(Identifier id);

    Identifier getKey(T value);

    boolean containsKey(Identifier id);

    Set<Identifier> keySet();

    T register(Identifier id, T value);

    default Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    default T getValueOrThrow(ResourceKey<T> key) {
        T value = getValue(key.identifier());
        if (value == null) {
            throw new IllegalStateException("Missing key in " + key() + ": " + key);
        }
        return value;
    }

    /**
     * Makes a new reference on each call, whereas Minecraft returns the one reference it keeps for
     * each entry.
     */
    default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        return new Holder.Reference<>(key, getValueOrThrow(key));
    }

    default Optional<Holder.Reference<T>> get(Identifier id) {
        return getOptional(id).map(value -> new Holder.Reference<>(ResourceKey.create(key(), id), value));
    }

    @Override
    default Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        // Matches on the identifier alone, whichever registry the key names; Minecraft matches the
        // whole resource key.
        return get(key.identifier());
    }

    @Override
    default Stream<Holder.Reference<T>> listElements() {
        return keySet().stream().map(id -> new Holder.Reference<>(ResourceKey.create(key(), id), getValue(id)));
    }

    default int size() {
        return keySet().size();
    }

    default Holder<T> wrapAsHolder(T value) {
        Identifier id = getKey(value);
        return id != null && getValue(id) == value ? new Holder.Reference<>(ResourceKey.create(key(), id), value) : Holder.direct(value);
    }

    default Optional<ResourceKey<T>> getResourceKey(T value) {
        Identifier id = getKey(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key(), id));
    }

    default Stream<T> stream() {
        return keySet().stream().map(this::getValue);
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.register(id, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.identifier(), value);
    }
}
