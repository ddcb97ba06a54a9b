package com.calnovel.mca.mixin;

import com.calnovel.mca.entity.FamilyNames;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.DestinySetupMessage;
import com.calnovel.mca.network.s2c.OpenDestinyScreen;
import com.calnovel.mca.server.world.data.PlayerSaveData;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A player's joining: the mod's per-player work that waits for the player to be there.
 */
@Mixin(PlayerList.class)
abstract class MixinPlayerList {
    /**
     * At TAIL the player is already placed and connected, so the sends below reach them.
     */
    @Inject(method = "placeNewPlayer", at = @At("TAIL"))
    private void mca$onJoin(ServerLevel level, String name, UUID uuid, Vec3 pos, CallbackInfoReturnable<ServerPlayer> cir) {
        // The player has a family-tree row from the first join, so family renames reach it.
        PlayerSaveData.get(cir.getReturnValue()).getFamilyEntry();
        // A surname queued while the player was away (a family rename) is taken now.
        FamilyNames.applyPendingSurname(cir.getReturnValue());
        // The players' MCA data (names, looks) is exchanged with the newcomer.
        Network.syncPlayerData(cir.getReturnValue());
        // A player who never finished the destiny setup is asked to; its client starts it.
        if (!cir.getReturnValue().entityTags().contains(DestinySetupMessage.DONE_TAG)) {
            // This is sent on every join until the done tag is set, so a player who leaves
            // mid-setup is asked again.
            Network.sendToPlayer(new OpenDestinyScreen(), cir.getReturnValue());
        }
    }
}
