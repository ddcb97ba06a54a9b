/* Stand-in of the cpa mod's player-animation library (not part of the mod): only what the mod reaches by reflection. */
package com.zigythebird.playeranimcore.animation;

import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractModifier;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

/** Plays one animation: its time runs with the ticks (scaled by speed modifiers) and it turns bones. */
public class AnimationController {
    /** Says each tick whether the animation goes on. */
    public interface AnimationStateHandler {
        Object handle(AnimationController controller, AnimationData data);
    }

    private final AnimationStateHandler handler;
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    private Animation animation;
    private float time;

    public AnimationController(AnimationStateHandler handler) {
        this.handler = handler;
    }

    public void triggerAnimation(Animation animation) {
        this.animation = animation;
        time = 0;
    }

    public void addModifierLast(AbstractModifier modifier) {
        modifiers.add(modifier);
    }

    public void tick(AnimationData data) {
        if (animation != null && handler.handle(this, data) == com.zigythebird.playeranimcore.enums.PlayState.CONTINUE) {
            float step = 1;
            for (AbstractModifier modifier : modifiers) step = modifier.scale(step);
            time += step;
        }
    }

    public void setupAnim(AnimationData data) {
    }

    /** Adds the animation's turn of the bone, eased in over its first ticks. */
    public void get3DTransform(PlayerAnimBone bone) {
        Vector3f turn = animation == null ? null : animation.rotations().get(bone.name());
        if (turn != null) bone.rotation.add(new Vector3f(turn).mul(Math.min(1, time / animation.easeTicks())));
    }
}
