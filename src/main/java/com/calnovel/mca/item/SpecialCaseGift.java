/*
 * Hook for a gift that needs its own handling: it receives the server player and the MCA villager
 * and returns the interaction result.
 */
package com.calnovel.mca.item;

import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;

public interface SpecialCaseGift {
    InteractionResult handle(ServerPlayer player, VillagerEntityMCA villager);
}
