/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

/** A sound being played by the client. */
public interface SoundInstance {
    Identifier getIdentifier();
}
