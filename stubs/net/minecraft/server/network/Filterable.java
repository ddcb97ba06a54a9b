/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.network;

import java.util.Optional;

/** A text as written, and the form a chat filter made of it, if any. */
public record Filterable<T>(T raw, Optional<T> filtered) {
    public static <T> Filterable<T> passThrough(T value) {
        return new Filterable<>(value, Optional.empty());
    }
}
