/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

/** A two-legged body: head with hat, body, two arms, two legs; walks, looks and holds crossbows. */
public class HumanoidModel<T extends HumanoidRenderState> extends EntityModel<T> {
    private static final float DEG = (float) Math.PI / 180;

    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public enum ArmPose {
        EMPTY, ITEM, BLOCK, BOW_AND_ARROW, CROSSBOW_CHARGE, CROSSBOW_HOLD
    }

    public HumanoidModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        hat = head.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    /** The standard body, inflated by the deformation and lowered by yOffset; the hat is a child of the head, so it turns with it. */
    public static MeshDefinition createMesh(CubeDeformation deformation, float yOffset) {
        float grow = deformation.grow();
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4, -8, -4, 8, 8, 8, grow), PartPose.offset(0, yOffset, 0));
        head.addOrReplaceChild("hat", CubeListBuilder.create().texOffs(32, 0).addBox(-4, -8, -4, 8, 8, 8, grow + 0.5f), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16).addBox(-4, 0, -2, 8, 12, 4, grow), PartPose.offset(0, yOffset, 0));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16).addBox(-3, -2, -2, 4, 12, 4, grow), PartPose.offset(-5, 2 + yOffset, 0));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(32, 48).addBox(-1, -2, -2, 4, 12, 4, grow), PartPose.offset(5, 2 + yOffset, 0));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16).addBox(-2, 0, -2, 4, 12, 4, grow), PartPose.offset(-1.9f, 12 + yOffset, 0));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(16, 48).addBox(-2, 0, -2, 4, 12, 4, grow), PartPose.offset(1.9f, 12 + yOffset, 0));
        return mesh;
    }

    /**
     * Minecraft's model also plays the attack swing and the swimming and gliding poses, and it
     * moves the arms while riding; this stub sets only the walk, the riding legs, the crouch and
     * the arm poses.
     */
    @Override
    public void setupAnim(T state) {
        super.setupAnim(state);
        head.yRot = state.yRot * DEG;
        head.xRot = state.xRot * DEG;
        float swing = state.walkAnimationPos * 0.6662f, speed = state.walkAnimationSpeed;
        rightArm.xRot = (float) Math.cos(swing + Math.PI) * speed;
        leftArm.xRot = (float) Math.cos(swing) * speed;
        rightLeg.xRot = (float) Math.cos(swing) * 1.4f * speed;
        leftLeg.xRot = (float) Math.cos(swing + Math.PI) * 1.4f * speed;
        if (state.isPassenger) {
            rightLeg.xRot = leftLeg.xRot = -1.4137f;
            rightLeg.yRot = 0.31415927f;
            leftLeg.yRot = -0.31415927f;
        }
        if (state.isCrouching) {
            body.xRot = 0.5f;
            rightArm.xRot += 0.4f;
            leftArm.xRot += 0.4f;
        }
        poseArm(rightArm, state.rightArmPose);
        poseArm(leftArm, state.leftArmPose);
        if (state.rightArmPose == ArmPose.CROSSBOW_CHARGE || state.leftArmPose == ArmPose.CROSSBOW_CHARGE) {
            AnimationUtils.animateCrossbowCharge(rightArm, leftArm, state.maxCrossbowChargeDuration, state.ticksUsingItem,
                    state.rightArmPose == ArmPose.CROSSBOW_CHARGE);
        } else if (state.rightArmPose == ArmPose.CROSSBOW_HOLD || state.leftArmPose == ArmPose.CROSSBOW_HOLD) {
            AnimationUtils.animateCrossbowHold(rightArm, leftArm, head, state.rightArmPose == ArmPose.CROSSBOW_HOLD);
        }
    }

    private static void poseArm(ModelPart arm, ArmPose pose) {
        switch (pose) {
            case ITEM -> arm.xRot = arm.xRot * 0.5f - (float) Math.PI / 10;
            case BLOCK -> arm.xRot = arm.xRot * 0.5f - 0.9424779f;
            // In Minecraft the bow pose also follows the head's turn and sets the arms' yRot; this
            // stub only raises the arm straight forward.
            case BOW_AND_ARROW -> arm.xRot = -(float) Math.PI / 2;
            default -> {
            }
        }
    }

    public void setAllVisible(boolean visible) {
        head.visible = hat.visible = body.visible = rightArm.visible = leftArm.visible = rightLeg.visible = leftLeg.visible = visible;
    }
}
