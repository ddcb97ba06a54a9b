/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import java.util.function.Supplier;

import net.minecraft.nbt.Tag;

/**
 * Data ops that see the registries, as made by createSerializationContext. Registry-backed data
 * (enchantments) can only be written or read through them; plain ops fail, as in the game.
 */
public final class RegistryOps<T> implements DynamicOps<T> {
    /** The ops of the codec call running on this thread, if any. */
    private static final ThreadLocal<DynamicOps<?>> CURRENT = new ThreadLocal<>();

    private final DynamicOps<T> delegate;

    private RegistryOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate) {
        // This ops wrapper holds no registry lookup, unlike the game's, which is always created
        // with one.
        return delegate instanceof RegistryOps<T> ops ? ops : new RegistryOps<>(delegate);
    }

    @Override
    public T fromTag(Tag tag) {
        return delegate.fromTag(tag);
    }

    @Override
    public Tag toTag(T value) {
        return delegate.toTag(value);
    }

    /** Runs a codec's encoding or decoding with the ops it was given. */
    public static <R> R using(DynamicOps<?> ops, Supplier<R> work) {
        DynamicOps<?> previous = CURRENT.get();
        CURRENT.set(ops);
        try {
            return work.get();
        } finally {
            CURRENT.set(previous);
        }
    }

    /** Throws when the running codec call was given ops that cannot see the registries. */
    public static void requireRegistries(String what) {
        DynamicOps<?> ops = CURRENT.get();
        if (ops != null && !(ops instanceof RegistryOps)) {
            throw new IllegalStateException(what + " need registry access to be written or read");
        }
    }
}
