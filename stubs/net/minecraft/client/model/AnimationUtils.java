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

    /** Pulling a crossbow's string: the supporting arm draws back as the charge grows (ticks out of the duration). */
    public static void animateCrossbowCharge(ModelPart rightArm, ModelPart leftArm, float maxChargeDuration, float ticksUsingItem, boolean rightHanded) {
        ModelPart holding = rightHanded ? rightArm : leftArm;
        ModelPart supporting = rightHanded ? leftArm : rightArm;
        float charge = Math.clamp(ticksUsingItem, 0, maxChargeDuration) / maxChargeDuration;
        holding.yRot = rightHanded ? -0.8f : 0.8f;
        holding.xRot = -0.97f;
        supporting.yRot = (0.4f + 0.45f * charge) * (rightHanded ? 1 : -1);
        supporting.xRot = -0.97f + (-(float) Math.PI / 2 + 0.97f) * charge;
    }
}
