/* Stand-in of the cpa mod's player-animation library (not part of the mod): only what the mod reaches by reflection. */
package com.zigythebird.playeranimcore.animation;

import java.util.Map;

import org.joml.Vector3f;

/** The turn (radians) it gives each bone by name, reached after easeTicks. */
public record Animation(Map<String, Vector3f> rotations, float easeTicks) {
}
