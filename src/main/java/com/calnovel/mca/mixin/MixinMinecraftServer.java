package com.calnovel.mca.mixin;

import com.calnovel.mca.MCA;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the mod reach the running server: set when the server loads its levels, cleared when it
 * stops; runs the mod's per-server work after each server tick.
 */
@Mixin(MinecraftServer.class)
public abstract class MixinMinecraftServer {
    /**
     * Set at HEAD of loadLevel, so the server is reachable while its levels load.
     */
    @Inject(method = "loadLevel", at = @At("HEAD"))
    private void mca$onStart(CallbackInfo ci) {
        MCA.setServer((MinecraftServer) (Object) this);
    }

    @Inject(method = "tickServer", at = @At("TAIL"))
    private void mca$onTick(BooleanSupplier hasTime, CallbackInfo ci) {
        // Runs after each tick of the server's own work has finished.
        MCA.onServerTick((MinecraftServer) (Object) this);
    }

    @Inject(method = "stopServer", at = @At("TAIL"))
    private void mca$onStop(CallbackInfo ci) {
        // Cleared after the stop, so that nothing keeps reaching the stopped server.
        MCA.setServer(null);
    }
}
