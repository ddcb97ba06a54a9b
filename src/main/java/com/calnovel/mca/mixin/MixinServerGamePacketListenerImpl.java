/*
 * Each chat line the server handles is passed, with the player who sent it, to the villager chat
 * AI once the vanilla handling has run.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.entity.ai.chatAI.VillagerChatAI;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets the villager a player speaks to in chat answer. */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class MixinServerGamePacketListenerImpl {
    /**
     * The player this connection belongs to, shadowed so the hook knows who spoke.
     */
    @Shadow
    @Final
    public ServerPlayer player;

    /**
     * At TAIL the vanilla chat handling has already run over the message.
     */
    @Inject(method = "handleChat", at = @At("TAIL"))
    private void mca$villagerChat(String message, CallbackInfo ci) {
        VillagerChatAI.onPlayerChat(player, message);
    }
}
