/* Stand-in of the cpa mod (not part of the mod): only what the mod reaches by reflection. */
package com.github.razorplay01.cpa.util.enums;

import java.util.Locale;

public enum AnimationsId {
    IDLE_STANDING_ANIMATION, WALK_ANIMATION, SLEEP_ANIMATION;

    public String getAnimationId() {
        return "cpa:" + name().toLowerCase(Locale.ROOT);
    }
}
