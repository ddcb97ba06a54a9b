/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

/** Shared arm poses. */
public final class AnimationUtils {
    private AnimationUtils() {
    }

    /** Both arms forward holding a loaded crossbow, aimed where the head looks. */
    public static void animateCrossbowHold(ModelPart rightArm, ModelPart leftArm, ModelPart head, boolean rightHanded) {
        ModelPart holding = rightHanded ? rightArm : leftArm;
        ModelPart supporting = rightHanded ? leftArm : rightArm;
        holding.yRot = (rightHanded ? -0.3f : 0.3f) + head.yRot;
        supporting.yRot = (rightHanded ? 0.6f : -0.6f) + head.yRot;
        holding.xRot = -(float) Math.PI / 2 + head.xRot + 0.1f;
        supporting.xRot = -1.5f + head.xRot;
    }
}
