/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

/** The server of a singleplayer game. */
public class IntegratedServer extends MinecraftServer {
    @Override
    public boolean isSingleplayer() {
        return true;
    }
}
