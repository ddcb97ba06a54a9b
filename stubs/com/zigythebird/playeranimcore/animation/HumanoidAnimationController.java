/* Stand-in of the cpa mod's player-animation library (not part of the mod): only what the mod reaches by reflection. */
package com.zigythebird.playeranimcore.animation;

import java.util.function.Function;

public class HumanoidAnimationController extends AnimationController {
    public HumanoidAnimationController(AnimationStateHandler handler, Function<AnimationController, Object> molangRuntime) {
        super(handler);
        molangRuntime.apply(this);
    }
}
