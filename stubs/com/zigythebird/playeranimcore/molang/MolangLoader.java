/* Stand-in of the cpa mod's player-animation library (not part of the mod): only what the mod reaches by reflection. */
package com.zigythebird.playeranimcore.molang;

import com.zigythebird.playeranimcore.animation.AnimationController;

public final class MolangLoader {
    private MolangLoader() {
    }

    /** The expression engine of a controller; the stand-in's animations use no expressions. */
    public static Object createNewEngine(AnimationController controller) {
        return new Object();
    }
}
