/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.model.animal.golem;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.IronGolemRenderState;

/** The iron golem: head, body, long arms that swing while walking and rise to attack, two legs. */
public class IronGolemModel extends EntityModel<IronGolemRenderState> {
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public IronGolemModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4, -12, -5.5f, 8, 10, 8), PartPose.offset(0, -7, -2));
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 40).addBox(-9, -2, -6, 18, 12, 11), PartPose.offset(0, -7, 0));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(60, 21).addBox(-13, -2.5f, -3, 4, 30, 6), PartPose.offset(0, -7, 0));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(60, 58).addBox(9, -2.5f, -3, 4, 30, 6), PartPose.offset(0, -7, 0));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(37, 0).addBox(-3.5f, -3, -3, 6, 16, 5), PartPose.offset(-4, 11, 0));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(60, 0).addBox(-3.5f, -3, -3, 6, 16, 5), PartPose.offset(5, 11, 0));
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(IronGolemRenderState state) {
        super.setupAnim(state);
        head.yRot = state.yRot * ((float) Math.PI / 180);
        head.xRot = state.xRot * ((float) Math.PI / 180);
        // Legs and idle arms follow a cosine of the walk position, where Minecraft's model uses a
        // triangle wave.
        float swing = (float) Math.cos(state.walkAnimationPos * 0.6662f) * state.walkAnimationSpeed;
        rightLeg.xRot = -1.5f * swing;
        leftLeg.xRot = 1.5f * swing;
        if (state.attackTicksRemaining > 0) {
            // Both arms come down from above over the 10 attack ticks.
            float lift = -2.0f + 1.5f * (10 - state.attackTicksRemaining) / 10.0f;
            // The lift rises linearly from -2.0 with 10 ticks left to -0.65 with 1 left, while
            // Minecraft uses a triangle wave and the partial tick.
            rightArm.xRot = lift;
            leftArm.xRot = lift;
        } else if (state.offerFlowerTick > 0) {
            rightArm.xRot = -0.8f;
        } else {
            rightArm.xRot = 1.5f * swing;
            leftArm.xRot = -1.5f * swing;
        }
    }
}
