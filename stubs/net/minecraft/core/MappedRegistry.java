/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** A registry with a default entry answers unknown ids with that entry, as the game's block and item registries do. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
        ALL.putIfAbsent(key, this);
    }

    private static final Map<ResourceKey<?>, MappedRegistry<?>> ALL = new java.util.concurrent.ConcurrentHashMap<>();

    /** The registry under that key, made empty on first use (data-driven registries such as structures start empty). */
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        synchronized (ALL) {
            MappedRegistry<?> found = ALL.get(key);
            return found != null ? (MappedRegistry<T>) found : new MappedRegistry<>(key);
        }
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public T getValue(Identifier id) {
        T value = id == null ? null : byId.get(id);
        return value == null && defaultId != null ? byId.get(defaultId) : value;
    }

    @Override
    public java.util.Optional<T> getOptional(Identifier id) {
        return java.util.Optional.ofNullable(id == null ? null : byId.get(id));
    }

    @Override
    public Identifier getKey(T value) {
        Identifier id = byValue.get(value);
        return id == null ? defaultId : id;
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<Identifier> keySet() {
        return byId.keySet();
    }

    @Override
    public T register(Identifier id, T value) {
        // This stub never freezes, so registering works at any time, while the game's registry
        // throws once it is frozen.
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key);
        }
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
