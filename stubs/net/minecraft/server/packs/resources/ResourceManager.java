/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    Optional<Resource> getResource(Identifier id);

    /** Every resource under {@code data/<namespace>/<path>/} whose id passes the filter. */
    Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);
}
