/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.sounds;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Keeps the sounds that are playing; a sound plays until stopped. */
public class SoundManager {
    private final Set<SoundInstance> playing = Collections.newSetFromMap(new IdentityHashMap<>());

    public void play(SoundInstance sound) {
        playing.add(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public void stop() {
        playing.clear();
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }
}
