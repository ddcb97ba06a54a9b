/* Stand-in of the disccord mod (not part of the mod): only what the mod reaches by reflection. */
package com.mrbysco.disccord.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.phys.Vec3;

/** The disccord client: the track each jukebox position is playing, while it plays. */
public final class ClientHandler {
    public static final Map<Vec3, SoundInstance> playingSounds = new ConcurrentHashMap<>();

    private ClientHandler() {
    }
}
