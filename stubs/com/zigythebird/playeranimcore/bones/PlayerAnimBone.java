/* Stand-in of the cpa mod's player-animation library (not part of the mod): only what the mod reaches by reflection. */
package com.zigythebird.playeranimcore.bones;

import org.joml.Vector3f;

public class PlayerAnimBone {
    public final Vector3f position = new Vector3f(), rotation = new Vector3f(), scale = new Vector3f(1);
    private final String name;

    public PlayerAnimBone(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}
