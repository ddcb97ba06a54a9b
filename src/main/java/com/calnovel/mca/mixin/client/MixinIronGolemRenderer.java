/*
 * At the end of extraction, two values are copied from the golem into its render state, and the
 * texture lookup reads one of them back. The dance phase is passed through GolemDancePose. The
 * grey flag is set through the RaiderGolemAppearance view of the state. The texture choice reads
 * only the state, so it sees whatever the last extraction wrote.
 */
package com.calnovel.mca.mixin.client;

import com.calnovel.mca.MCA;
import com.calnovel.mca.client.render.GolemDancePose;
import com.calnovel.mca.entity.RaiderGolemAppearance;
import com.calnovel.mca.entity.ai.DanceMotion;
import com.calnovel.mca.server.GolemDance;

import net.minecraft.client.renderer.entity.IronGolemRenderer;
import net.minecraft.client.renderer.entity.state.IronGolemRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.golem.IronGolem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A dancing golem's state gets its dance phase (fixed per golem) for the model's dance pose; a
 * grey raider golem's state is marked grey and drawn with the grey texture.
 */
@Mixin(IronGolemRenderer.class)
abstract class MixinIronGolemRenderer {
    /**
     * The grey raider texture, resolved once in the mod's namespace.
     */
    @Unique
    private static final Identifier MCA$GREY_TEXTURE = MCA.locate("textures/entity/raider_golem.png");

    /**
     * Injected at TAIL, so the vanilla fields of the state are already filled when the mod's are
     * set.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/animal/golem/IronGolem;Lnet/minecraft/client/renderer/entity/state/IronGolemRenderState;F)V", at = @At("TAIL"))
    private void mca$extractDanceAndLook(IronGolem golem, IronGolemRenderState state, float partialTick, CallbackInfo ci) {
        // A golem that is not dancing gets a null phase. The phase is derived from the golem's
        // UUID, so it stays the same for that golem from frame to frame.
        GolemDancePose.set(state, GolemDance.dancing(golem) ? DanceMotion.phase(golem.getUUID()) : null);
        ((RaiderGolemAppearance) state).mca$setGreyRaider(golem instanceof RaiderGolemAppearance look && look.mca$isGreyRaider());
    }

    /**
     * Cancels at HEAD with the grey texture only when the state is marked grey; otherwise the
     * vanilla choice stands.
     */
    @Inject(method = "getTextureLocation(Lnet/minecraft/client/renderer/entity/state/IronGolemRenderState;)Lnet/minecraft/resources/Identifier;", at = @At("HEAD"), cancellable = true)
    private void mca$greyTexture(IronGolemRenderState state, CallbackInfoReturnable<Identifier> cir) {
        if (((RaiderGolemAppearance) state).mca$isGreyRaider()) cir.setReturnValue(MCA$GREY_TEXTURE);
    }
}
