/* Stand-in of the cpa mod's player-animation library (not part of the mod): only what the mod reaches by reflection. */
package com.zigythebird.playeranimcore.animation.layered.modifier;

public abstract class AbstractModifier {
    /** The animation time a tick advances by, after this modifier. */
    public abstract float scale(float step);
}
