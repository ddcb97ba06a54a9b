/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.permissions;

/** A permission that needs the given operator level. */
public record Permission(int level) {
}
