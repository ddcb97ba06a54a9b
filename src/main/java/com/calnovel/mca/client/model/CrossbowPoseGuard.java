/*
 * Protects crossbow arm poses from non-finite numbers. prepare cleans the crossbow-related render
 * inputs before posing, and repair rebuilds the arms with the standard crossbow hold when a
 * crossbow pose has left either arm with a non-finite value.
 */
package com.calnovel.mca.client.model;

import net.minecraft.client.model.AnimationUtils;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public final class CrossbowPoseGuard {
    private CrossbowPoseGuard() {}

    public static void prepare(HumanoidRenderState state) {
        // Keep the crossbow charge values finite, and the charge duration at least 1.
        if (!Float.isFinite(state.maxCrossbowChargeDuration) || state.maxCrossbowChargeDuration < 1)
            state.maxCrossbowChargeDuration = 1;
        // A non-finite use time is reset to 0.
        if (!Float.isFinite(state.ticksUsingItem)) state.ticksUsingItem = 0;
    }

    /**
     * Does nothing unless one arm has a crossbow pose and at least one arm has a non-finite value.
     * Both arms are then reset and posed again, with the right arm's pose deciding which hand is
     * treated as the holding hand.
     */
    public static void repair(HumanoidModel<?> model, HumanoidRenderState state) {
        if (!crossbow(state.leftArmPose) && !crossbow(state.rightArmPose)) return;
        if (finite(model.leftArm) && finite(model.rightArm)) return;
        model.leftArm.resetPose(); model.rightArm.resetPose();
        AnimationUtils.animateCrossbowHold(model.rightArm, model.leftArm, model.head,
                crossbow(state.rightArmPose));
    }

    private static boolean crossbow(HumanoidModel.ArmPose pose) {
        return pose == HumanoidModel.ArmPose.CROSSBOW_CHARGE || pose == HumanoidModel.ArmPose.CROSSBOW_HOLD;
    }

    /**
     * Checks all nine position, rotation and scale values of the part.
     */
    private static boolean finite(ModelPart part) {
        return Float.isFinite(part.x) && Float.isFinite(part.y) && Float.isFinite(part.z)
                && Float.isFinite(part.xRot) && Float.isFinite(part.yRot) && Float.isFinite(part.zRot)
                && Float.isFinite(part.xScale) && Float.isFinite(part.yScale) && Float.isFinite(part.zScale);
    }
}
