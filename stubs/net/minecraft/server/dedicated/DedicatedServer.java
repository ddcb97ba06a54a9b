/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.dedicated;

import net.minecraft.server.MinecraftServer;

public class DedicatedServer extends MinecraftServer {
    @Override
    public boolean isSingleplayer() {
        return false;
    }
}
