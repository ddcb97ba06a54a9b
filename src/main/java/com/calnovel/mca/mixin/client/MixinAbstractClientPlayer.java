/*
 * Replaces a player's skin with a texture stitched from the mod's villager appearance data, but
 * only for players the client draws with the genetics renderer. The hook runs after vanilla
 * getSkin has built its result, so the vanilla cape and elytra are carried over while the body
 * texture and model type are swapped. If there is no player data, no stitched texture or no
 * vanilla skin, the vanilla skin is returned unchanged.
 */
package com.calnovel.mca.mixin.client;

import com.calnovel.mca.MCAClient;
import com.calnovel.mca.client.render.DynamicSkinCache;
import com.calnovel.mca.client.render.VillagerVisuals;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractClientPlayer.class)
public abstract class MixinAbstractClientPlayer {
    @Inject(method = "getSkin", at = @At("RETURN"), cancellable = true)
    private void mca$getCustomSkin(CallbackInfoReturnable<PlayerSkin> cir) {
        // The cast goes through Object because this class is not a subtype of AbstractClientPlayer
        // at compile time.
        AbstractClientPlayer player = (AbstractClientPlayer) (Object) this;
        if (!MCAClient.useGeneticsRenderer(player.getUUID())) return;

        MCAClient.getPlayerData(player.getUUID()).ifPresent(data -> {
            VillagerVisuals visuals = VillagerVisuals.capture(data);
            // The cache is keyed by the captured visuals and may return null, which the check
            // below handles.
            Identifier stitchedSkin = DynamicSkinCache.getOrCreateStitchedSkin(visuals);

            PlayerSkin originalSkin = cir.getReturnValue();
            if (originalSkin != null && stitchedSkin != null) {
                // Female visuals select the slim arm model; all others get the wide one.
                PlayerModelType modelType = visuals.female() ? PlayerModelType.SLIM : PlayerModelType.WIDE;
                // The stitched identifier serves as both the id and the texture path of the
                // resource texture.
                PlayerSkin customSkin = new PlayerSkin(
                        new ClientAsset.ResourceTexture(stitchedSkin, stitchedSkin),
                        originalSkin.cape(),
                        originalSkin.elytra(),
                        modelType,
                        false
                );
                cir.setReturnValue(customSkin);
            }
        });
    }
}
