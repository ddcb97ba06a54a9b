/*
 * Answers a player's chat message as a given villager by asking an external chat service. The
 * prompt lines (identity, mood and hearts, family facts, perception and overheard speech) are
 * gathered on the server thread, while the caller's thread builds the JSON body and blocks on the
 * HTTP call. The body carries the joined prompt, the raw message and a list of triggers, and is
 * posted to "/chat" under the configured base URL. A non-200 status, an unreadable body, a missing
 * or blank "answer", an I/O error or an interruption all give an empty Optional.
 */
package com.calnovel.mca.entity.ai.chatAI;

import com.calnovel.mca.Config;
import com.calnovel.mca.MCA;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.chatAI.inworldAIModules.api.TriggerEvent;
import com.calnovel.mca.entity.ai.chatAI.modules.PerceptionModule;
import com.calnovel.mca.entity.ai.chatAI.modules.VillageFamilyModule;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;

/**
 * Asks the chat service at {@code Config.villagerChatAIUrl} for the villager's answer: the prompt
 * holds who the villager is, its family, what it perceives and what it overheard.
 */
public final class OnlineChatStrategy implements ChatAIStrategy {
    /**
     * One client is shared by every call; its 10 second connect timeout is separate from the 20
     * second limit set on each request.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    @Override
    public Optional<String> answer(ServerPlayer player, VillagerEntityMCA villager, String message) {
        // The prompt reads the villager and its world, so the server thread writes it; this thread
        // only waits for the service.
        List<String> prompt = player.level().getServer().submit(() -> {
            List<String> lines = new ArrayList<>();
            // The first line names the villager, its lowercased age state and the path of its
            // profession key, then its mood value and its hearts toward this player.
            lines.add("You are " + villager.getName().getString() + ", a " + villager.getAgeState().name().toLowerCase()
                    + " " + BuiltInRegistries.VILLAGER_PROFESSION.getKey(villager.getProfession()).getPath() + " villager. "
                    + "Your mood is " + villager.getVillagerBrain().getMoodValue() + " and you have "
                    + villager.getVillagerBrain().getMemoriesForPlayer(player).getHearts() + " hearts for " + player.getName().getString() + ".");
            lines.add(VillageFamilyModule.currentFacts(villager));
            PerceptionModule.apply(lines, villager, player);
            lines.add(NearbySpeech.heardBy(villager));
            return lines;
        }).join();

        JsonObject body = new JsonObject();
        body.addProperty("prompt", String.join("\n", prompt));
        body.addProperty("message", message);
        JsonArray triggers = new JsonArray();
        // The loop covers a single trigger, player_message, whose one parameter is the speaker's
        // name; each parameter becomes a property next to "trigger" in the same object.
        for (TriggerEvent event : List.of(new TriggerEvent("player_message", new TriggerEvent.Parameter[]{new TriggerEvent.Parameter("player", player.getName().getString())}))) {
            JsonObject trigger = new JsonObject();
            trigger.addProperty("trigger", event.trigger());
            for (TriggerEvent.Parameter parameter : event.parameters()) trigger.addProperty(parameter.name(), parameter.value());
            triggers.add(trigger);
        }
        body.add("triggers", triggers);
        // Trailing slashes are stripped from the configured base, so a base ending in one or more
        // "/" still gets exactly one slash before "chat".
        HttpRequest request = HttpRequest.newBuilder(URI.create(Config.getInstance().villagerChatAIUrl.replaceAll("/+$", "") + "/chat"))
                .timeout(Duration.ofSeconds(20)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        try {
            HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
            // Only 200 counts as an answer; any other success code is treated like a failure.
            if (response.statusCode() != 200) {
                return Optional.empty();
            }
            JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
            // A body that is not a JSON object makes getAsJsonObject or the parser throw a
            // RuntimeException, which the catch below turns into an empty result.
            return json.has("answer") ? Optional.of(json.get("answer").getAsString()).filter(a -> !a.isBlank()) : Optional.empty();
        } catch (IOException | RuntimeException e) {
            MCA.LOGGER.warn("The chat service did not answer: {}", e.toString());
            return Optional.empty();
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the waiting thread still sees that it was
            // interrupted.
            Thread.currentThread().interrupt();
            return Optional.empty();
        }
    }
}
