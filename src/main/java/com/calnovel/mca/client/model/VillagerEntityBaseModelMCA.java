package com.calnovel.mca.client.model;

import com.calnovel.mca.client.render.VillagerRenderState;
import com.calnovel.mca.compat.PunchyMovesCompat;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * The person model: a humanoid body posed by the vanilla walk and arm poses, then by the MCA
 * poses (sleeping, dancing, spell casting, kidnapped, panic), the optional player-animation
 * bridge and dance emotes.
 */
public class VillagerEntityBaseModelMCA extends HumanoidModel<VillagerRenderState> {
    public VillagerEntityBaseModelMCA(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer(float grow) {
        return LayerDefinition.create(createMesh(new CubeDeformation(grow), 0.0f), 64, 64);
    }

    @Override
    public void setupAnim(VillagerRenderState state) {
        CrossbowPoseGuard.prepare(state);
        super.setupAnim(state);
        if (state.isCastingSpell) {
            // Both arms raised and swaying, as spell casters do.
            float sway = (float) Math.cos(state.ageInTicks * 0.6662f) * 0.25f;
            rightArm.xRot = leftArm.xRot = -2.4f;
            rightArm.zRot = 0.6f + sway;
            leftArm.zRot = -0.6f - sway;
        } else if (state.isKidnapped) {
            // Arms tied behind the back.
            rightArm.xRot = leftArm.xRot = 0.5f;
            rightArm.zRot = -0.3f;
            leftArm.zRot = 0.3f;
        } else if (state.panicAnimationProgress > 0) {
            // Arms flailing above the head, faster as the panic grows.
            float flail = (float) Math.sin(state.ageInTicks * (0.8f + state.panicAnimationProgress)) * 0.5f;
            rightArm.xRot = -2.8f + flail;
            leftArm.xRot = -2.8f - flail;
        } else if (state.isVillageDancing && !PunchyMovesCompat.isDancingWithEmote(state)) {
            // A dance emote, when one plays, poses the body instead (applyVillagerEmote below).
            float beat = (float) Math.sin(state.ageInTicks * 0.4f + state.dancePhase);
            rightArm.zRot = 2.2f + beat * 0.4f * (state.danceStyle % 2 == 0 ? 1 : -1);
            leftArm.zRot = -2.2f + beat * 0.4f;
            rightLeg.xRot = beat * 0.3f;
            leftLeg.xRot = -beat * 0.3f;
        }
        if (state.mcaSleeping) {
            head.xRot = 0;
        }
        CrossbowPoseGuard.repair(this, state);
        CpaVillagerAnimations.apply(this, state);
        PunchyMovesCompat.applyVillagerEmote(this, state);
    }
}
