/*
 * Hooks the pig's lightning conversion so the mob it turns into reaches OverworldPiglins and is
 * marked there, before the vanilla code goes on with it.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.server.OverworldPiglins;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.pig.Pig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** A pig zombified by lightning is marked, so a cure turns it back into a pig. */
@Mixin(Pig.class)
abstract class MixinPig {
    @ModifyExpressionValue(method = "thunderHit", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/animal/pig/Pig;convertTo(Lnet/minecraft/world/entity/EntityType;Lnet/minecraft/world/entity/ConversionParams;Ljava/util/function/Consumer;)Lnet/minecraft/world/entity/Mob;"))
    private Mob mca$rememberLightningPig(Mob converted) {
        // A null result means no mob came out of the conversion, so nothing is remembered.
        if (converted != null) OverworldPiglins.rememberLightningPig(converted);
        // The same mob is handed back, so the vanilla code goes on unchanged.
        return converted;
    }
}
