/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permission permission);
}
