/* Stand-in of the punchy_moves mod (not part of the mod): only what the mod reaches of it. */
package punchymoves.client;

import punchymoves.client.animation.AnimationLibrary;

/** The client's emote player; holds the loaded emote library. */
public final class PlayerAnimationEngine {
    private static AnimationLibrary animations = AnimationLibrary.builtIn();

    private PlayerAnimationEngine() {
    }
}
