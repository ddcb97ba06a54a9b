/*
 * Runs after the vanilla pose is set and overwrites the head, arm and leg rotations whenever
 * GolemDancePose returns a phase for this render state. Because the hook injects at TAIL, these
 * values replace whatever vanilla set for those parts for that frame. A null phase leaves the
 * vanilla pose intact.
 */
package com.calnovel.mca.mixin.client;

import com.calnovel.mca.client.render.GolemDancePose;

import net.minecraft.client.model.animal.golem.IronGolemModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.IronGolemRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Animates a golem's dance: a slow head sway, gently swinging arms
 * and arms raised out sideways, and alternate left/right leg swings,
 * offset by the phase from {@link GolemDancePose}.
 */
@Mixin(IronGolemModel.class)
abstract class MixinIronGolemModel {

    @Shadow @Final private ModelPart head;
    @Shadow @Final private ModelPart rightArm;
    @Shadow @Final private ModelPart leftArm;
    @Shadow @Final private ModelPart rightLeg;
    @Shadow @Final private ModelPart leftLeg;

    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/IronGolemRenderState;)V", at = @At("TAIL"))
    private void mca$dance(IronGolemRenderState state, CallbackInfo ci) {
        Float phase = GolemDancePose.phase(state);
        if (phase == null) return;
        // Multiplying by 0.3 gives one full cycle every 2π/0.3 ≈ 20.9 ticks, and the phase shifts
        // each golem along that cycle.
        float s = (float) Math.sin(state.ageInTicks * 0.3 + phase);
        // The cosine is a quarter cycle from the sine, so the forward arm swing peaks when the
        // head sway crosses zero.
        float c = (float) Math.cos(state.ageInTicks * 0.3 + phase);
        head.zRot = s * 0.15f;
        rightArm.xRot = c * 0.7f;
        leftArm.xRot = -c * 0.7f;
        // Both arms add the same s term, so they tilt together while the ±0.45 base holds them
        // outward. For example, at s = 1 the right arm sits at 0.70 rad and the left at −0.20.
        rightArm.zRot = 0.45f + s * 0.25f;
        leftArm.zRot = -0.45f + s * 0.25f;
        rightLeg.xRot = s * 0.25f;
        // Opposite signs make one leg swing forward while the other swings back.
        leftLeg.xRot = -s * 0.25f;
    }
}
