package com.calnovel.mca.entity.interaction;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.server.RaiderSocial;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** The player a villager is talking to, if any; the villager holds still while talking. */
public final class VillagerInteractions {
    private final VillagerEntityMCA villager;
    private Player interactingPlayer;

    public VillagerInteractions(VillagerEntityMCA villager) {
        this.villager = villager;
    }

    public Optional<Player> getInteractingPlayer() {
        // The talk lapses when the player dies or moves beyond 8 blocks (64 is 8 squared). This is
        // checked only when read.
        if (interactingPlayer != null && (!interactingPlayer.isAlive() || interactingPlayer.distanceToSqr(villager) > 64)) {
            interactingPlayer = null;
        }
        return Optional.ofNullable(interactingPlayer);
    }

    public void beginConversation(ServerPlayer player) {
        interactingPlayer = player;
        RaiderSocial.onMenuOpened(villager, player);
        // Navigation stops so the villager stays put while the menu is open.
        villager.getNavigation().stop();
        villager.getLookControl().setLookAt(player);
    }

    /** Ends the talk; when asked to, the player is told the villager stopped listening. */
    public void stopInteracting(boolean notify) {
        // Only a server player has a screen to close here.
        if (notify && interactingPlayer instanceof ServerPlayer player) {
            player.closeContainer();
        }
        // RaiderSocial is told before the player reference is cleared.
        if (interactingPlayer != null) {
            RaiderSocial.onMenuClosed(villager, interactingPlayer);
        }
        interactingPlayer = null;
    }
}
