/*
 * A single constructor hook serves all three renderers. After each one is built, it picks a saddle
 * shape from the renderer's class and adds a JockeySaddleLayer with that shape.
 */
package com.calnovel.mca.mixin.client;

import com.calnovel.mca.client.render.JockeySaddleLayer;

import net.minecraft.client.renderer.entity.ChickenRenderer;
import net.minecraft.client.renderer.entity.HoglinRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.SpiderRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The mounts villagers ride as jockeys show the saddle they carry, shaped for their body. */
@Mixin({HoglinRenderer.class, SpiderRenderer.class, ChickenRenderer.class})
abstract class MixinJockeyMountRenderers {
    // At TAIL the vanilla constructor has finished, so the saddle layer joins the list after the
    // vanilla layers.
    @Inject(method = "<init>", at = @At("TAIL"))
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void mca$addJockeySaddleLayer(CallbackInfo ci) {
        // Viewed as Object, so instanceof can test for the target renderer classes.
        Object self = this;
        // Anything that is neither a hoglin nor a spider renderer falls to CHICKEN, which among
        // the three targets is the chicken renderer.
        JockeySaddleLayer.MountShape shape = self instanceof HoglinRenderer ? JockeySaddleLayer.MountShape.HOGLIN
                : self instanceof SpiderRenderer ? JockeySaddleLayer.MountShape.SPIDER : JockeySaddleLayer.MountShape.CHICKEN;
        // A raw type, since the three renderers differ in their entity and state types.
        LivingEntityRenderer renderer = (LivingEntityRenderer) self;
        renderer.addLayer(new JockeySaddleLayer(renderer, shape));
    }
}
