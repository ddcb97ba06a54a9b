/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

/** Entries of one registry by key. */
public interface HolderLookup<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    Stream<Holder.Reference<T>> listElements();

    /** Access to the registries while reading or writing data. */
    interface Provider {
        /** The registry under that key; the stand-in keeps every registry in one table, created on first use. */
        @SuppressWarnings("unchecked")
        default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            return (Registry<T>) MappedRegistry.byKey((ResourceKey) key);
        }

        default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
            return net.minecraft.resources.RegistryOps.create(ops);
        }
    }
}
