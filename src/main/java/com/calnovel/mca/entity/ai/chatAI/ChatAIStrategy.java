/*
 * Defines how a villager's chat reply to a player's message is produced; an empty Optional means
 * no answer was produced.
 */
package com.calnovel.mca.entity.ai.chatAI;

import com.calnovel.mca.entity.VillagerEntityMCA;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

public interface ChatAIStrategy {
    Optional<String> answer(ServerPlayer player, VillagerEntityMCA villager, String message);
}
