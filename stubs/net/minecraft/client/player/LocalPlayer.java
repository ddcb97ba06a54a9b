/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

/** The player of this client. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }
}
