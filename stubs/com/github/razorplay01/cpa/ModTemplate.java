/* Stand-in of the cpa mod (not part of the mod): only what the mod reaches by reflection. */
package com.github.razorplay01.cpa;

import com.zigythebird.playeranimcore.animation.Animation;

import java.util.Map;

import org.joml.Vector3f;

/** The mod's animations by id: arms swaying a little at rest, swinging while walking, arms by the side asleep. */
public final class ModTemplate {
    private static final Map<String, Animation> ANIMATIONS = Map.of(
            "cpa:idle_standing_animation", new Animation(Map.of("right_arm", new Vector3f(0, 0, 0.1f), "left_arm", new Vector3f(0, 0, -0.1f)), 20),
            "cpa:walk_animation", new Animation(Map.of("right_arm", new Vector3f(0.6f, 0, 0), "left_arm", new Vector3f(-0.6f, 0, 0)), 5),
            "cpa:sleep_animation", new Animation(Map.of("head", new Vector3f(0, 0.3f, 0)), 1));

    private ModTemplate() {
    }

    public static Animation getAnimation(String id) {
        return ANIMATIONS.get(id);
    }
}
