/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_MODERATOR = new Permission(1);
    public static final Permission COMMANDS_GAMEMASTER = new Permission(2);
    public static final Permission COMMANDS_ADMIN = new Permission(3);

    private Permissions() {
    }
}
