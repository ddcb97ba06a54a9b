package com.calnovel.mca.entity.ai.chatAI;

import com.calnovel.mca.Config;
import com.calnovel.mca.MCA;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.VillagerLike;

import java.util.Comparator;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Routes what a player says in chat to the villager being spoken to, and lets the chat strategy
 * answer as that villager once the answer arrives.
 */
public final class VillagerChatAI {
    /** How far a villager hears its name in chat. */
    private static final double HEARING_RANGE = 16.0;

    /**
     * One strategy serves every villager and every player.
     */
    private static final ChatAIStrategy STRATEGY = new OnlineChatStrategy();

    private VillagerChatAI() {
    }

    /** The player's chat line: the villager the player talks with, or the nearest one named in it, answers. */
    public static void onPlayerChat(ServerPlayer player, String message) {
        // The setting is read for every message, so switching it takes effect at once.
        if (!Config.getInstance().enableVillagerChatAI) {
            return;
        }
        // The answer is fetched off the server thread, and the chat stays responsive while the
        // service replies.
        addressee(player, message).ifPresent(villager -> CompletableFuture
                .supplyAsync(() -> STRATEGY.answer(player, villager, message))
                .whenComplete((answer, error) -> {
                    // A failure is only logged; the player gets no reply.
                    if (error != null) {
                        MCA.LOGGER.warn("Villager chat failed", error);
                    } else {
                        // The reply is sent back on the server thread. The villager may have died
                        // while waiting, so it is checked again.
                        answer.ifPresent(text -> player.getServer().execute(() -> {
                            if (villager.isAlive()) villager.sendChatMessage(Component.literal(text), player);
                        }));
                    }
                }));
    }

    private static Optional<VillagerEntityMCA> addressee(ServerPlayer player, String message) {
        // Matching ignores case and uses the root locale, so the result does not depend on the
        // server's language.
        String lower = message.toLowerCase(Locale.ROOT);
        // Only villagers within 16 blocks on each axis are considered: one talking with this
        // player, or one whose first name is in the message. The nearest of them answers.
        return player.level().getEntitiesOfClass(VillagerEntityMCA.class, player.getBoundingBox().inflate(HEARING_RANGE),
                        villager -> villager.isAlive() && !villager.isToYoungToSpeak()
                                && (villager.getInteractions().getInteractingPlayer().filter(player::equals).isPresent()
                                || lower.contains(villager.getTrackedValue(VillagerLike.FIRST_NAME).toLowerCase(Locale.ROOT))))
                .stream().min(Comparator.comparingDouble(player::distanceToSqr));
    }
}
