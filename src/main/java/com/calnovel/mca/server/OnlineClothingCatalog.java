/*
 * Periodically downloads clothing entries from the configured online library and hands them to the
 * custom clothing storage. tick runs only in the overworld with the feature enabled. It starts at
 * most one fetch at a time, no more than once every 10 minutes per server. fetch runs off the
 * server thread and pages through the catalog. Its result is applied back on the server thread,
 * where apply drops unknown professions, stamps a delay and weight on each entry, and replaces the
 * automatic clothing in one batch.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.Config;
import com.calnovel.mca.MCA;
import com.calnovel.mca.resources.data.skin.Clothing;
import com.calnovel.mca.server.world.data.CustomClothingManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class OnlineClothingCatalog
{
    /**
     * New or changed entries stay hidden for 2 hours, which is 7,200,000 ms.
     */
    static final long WAIT_MILLIS = Duration.ofHours(2).toMillis();
    /**
     * Each server instance gets its own State, and the weak keys let a stopped server's entry be
     * collected.
     */
    private static final Map<MinecraftServer, State> STATES = new WeakHashMap<>();
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(10)).build();
    /**
     * Bare profession names in this set get the mca namespace in normalizeProfession, and all
     * other bare names get minecraft.
     */
    private static final Set<String> MCA_JOBS = Set.of("guard", "archer", "pillager", "vindicator", "evoker",
        "witch", "outlaw", "miner", "adventurer", "mercenary", "wandering_trader", "cultist");

    private OnlineClothingCatalog() {}

    public static void tick(ServerLevel world)
    {
        if (world != world.getServer().overworld() || !Config.getInstance().automaticOnlineClothing) return;
        MinecraftServer server = world.getServer();
        State state = STATES.computeIfAbsent(server, ignored -> new State());
        long now = System.currentTimeMillis();
        // The loading flag blocks overlapping fetches. nextCheck is set before fetching, so a
        // failed fetch also waits 10 minutes before the next try.
        if (state.loading || now < state.nextCheck) return;
        state.loading = true;
        state.nextCheck = now + Duration.ofMinutes(10).toMillis();
        // Trailing slashes are stripped because the query path already starts with one.
        String base = Config.getInstance().immersiveLibraryUrl.replaceAll("/+$", "");
        // Results return through server.execute, so State and the clothing storage change only on
        // the server thread; loading is cleared even after an error or shutdown.
        CompletableFuture.supplyAsync(() -> fetch(base)).whenComplete((candidates, error) -> server.execute(() ->
        {
            state.loading = false;
            if (!server.isRunning()) return;
            if (error != null)
            {
                MCA.LOGGER.warn("Automatic clothing library refresh failed; keeping the existing catalog.");
                return;
            }
            apply(candidates, System.currentTimeMillis());
        }));
    }

    private static List<Candidate> fetch(String base)
    {
        List<Candidate> result = new ArrayList<>();
        // Up to 100 pages of 100 rows are read, giving a limit of 10,000 entries, beyond which the
        // fetch fails.
        for (int page = 0; page < 100; page++)
        {
            String query = "/v2/content/mca?whitelist=clothing&blacklist=invalid"
                + "&filter_banned=true&filter_reported=true&include_meta=true&parse_meta=true"
                + "&order=date&descending=true&limit=100&offset=" + page * 100;
            try
            {
                HttpRequest request = HttpRequest.newBuilder(URI.create(base + query))
                    .timeout(Duration.ofSeconds(20)).header("Accept", "application/json").GET().build();
                HttpResponse<InputStream> response = HTTP.send(request,
                    HttpResponse.BodyHandlers.ofInputStream());
                String json;
                try (var stream = response.body())
                {
                    // Reading one byte past 8 MiB (8,388,608 bytes) lets an oversized body be
                    // detected instead of silently cut off.
                    byte[] bytes = stream.readNBytes((8 << 20) + 1);
                    if (response.statusCode() != 200 || bytes.length > (8 << 20)) throw new IOException("Catalog unavailable");
                    json = new String(bytes, StandardCharsets.UTF_8);
                }
                var rows = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("contents");
                if (rows == null) throw new IOException("Missing catalog");
                for (var value : rows)
                {
                    try
                    {
                        var row = value.getAsJsonObject();
                        var tags = row.getAsJsonArray("tags");
                        // Rows must carry the clothing tag and must not carry the invalid tag,
                        // even though the query asks the server to filter these.
                        if (tags == null || tags.asList().stream().noneMatch(tag -> tag.getAsString().equals("clothing"))
                            || tags.asList().stream().anyMatch(tag -> tag.getAsString().equals("invalid"))) continue;
                        var metaElement = row.get("meta");
                        if (metaElement == null || metaElement.isJsonNull()) continue;
                        // meta may arrive as a JSON object or as a string holding JSON.
                        var meta = metaElement.isJsonObject() ? metaElement.getAsJsonObject()
                            : JsonParser.parseString(metaElement.getAsString()).getAsJsonObject();
                        if (!meta.has("profession") || meta.get("profession").isJsonNull()
                            || meta.has("exclude") && meta.get("exclude").getAsBoolean()) continue;
                        String profession = normalizeProfession(meta.get("profession").getAsString());
                        if (profession.isBlank()) continue;
                        // A copy is edited so the parsed row itself stays unchanged.
                        meta = meta.deepCopy();
                        meta.addProperty("profession", profession);
                        if (row.has("title") && !row.get("title").isJsonNull())
                        {
                            meta.addProperty("name", row.get("title").getAsString());
                        }
                        // A missing contentid, version or username throws, and that row alone is
                        // skipped; ids of 0 or below are dropped.
                        int id = row.get("contentid").getAsInt();
                        if (id > 0) result.add(new Candidate(id, row.get("version").getAsInt(),
                            row.get("username").getAsString(), meta));
                    }
                    catch (RuntimeException ignored)
                    {
                        // Skip malformed catalog entries without discarding the rest of the page.
                    }
                }
                // A page with fewer than 100 rows is the last page.
                if (rows.size() < 100) return result;
            }
            catch (Exception error)
            {
                if (error instanceof InterruptedException) Thread.currentThread().interrupt();
                // Any failed page fails the whole fetch, so tick keeps the existing catalog.
                throw new CompletionException(error);
            }
        }
        throw new IllegalStateException("Catalog exceeds paging limit");
    }

    /**
     * Examples: " Miner " gives "mca:miner", "farmer" gives "minecraft:farmer", and "mod.smith"
     * gives "mod:smith", since only the first dot becomes a colon; blank input gives "".
     */
    public static String normalizeProfession(String value)
    {
        String name = value.strip().toLowerCase(Locale.ROOT);
        if (name.isEmpty()) return "";
        if (name.contains(".")) name = name.replaceFirst("\\.", ":");
        if (!name.contains(":")) name = (MCA_JOBS.contains(name) ? "mca:" : "minecraft:") + name;
        return name;
    }

    private static void apply(List<Candidate> candidates, long now)
    {
        var storage = CustomClothingManager.getClothing();
        Map<String, Clothing> additions = new HashMap<>();
        for (Candidate candidate : candidates)
        {
            String profession = candidate.metadata.get("profession").getAsString();
            var job = Identifier.tryParse(profession);
            // Professions missing from the villager profession registry are skipped.
            if (job == null || !BuiltInRegistries.VILLAGER_PROFESSION.containsKey(job)) continue;
            String id = "immersive_library:" + candidate.id;
            Clothing old = storage.getEntries().get(id);
            var meta = candidate.metadata.deepCopy();
            meta.addProperty("onlineAutomatic", true);
            meta.addProperty("onlineAuthor", candidate.author);
            meta.addProperty("onlineVersion", candidate.version);
            // New entries, and new versions, wait out the delay; an unchanged entry keeps its time.
            meta.addProperty("onlineAvailableAfter", old != null && old.getOnlineVersion() == candidate.version
                ? old.getOnlineAvailableAfter() : now + WAIT_MILLIS);
            // Only the preferred author's entries get the configured weight, clamped to 1–100, so
            // 250 becomes 100 and 0 becomes 1; all others weigh 1.
            float weight = candidate.author.equalsIgnoreCase(
                Config.getInstance().preferredOnlineClothingAuthor)
                ? Math.max(1F, Math.min(100F, Config.getInstance().preferredOnlineClothingWeight)) : 1F;
            meta.addProperty("chance", weight);
            try
            {
                additions.put(id, new Clothing(id, meta));
            }
            catch (RuntimeException ignored)
            {
                // Entries that cannot be turned into clothing are skipped.
            }
        }
        // All accepted entries are handed to the storage together in one call.
        storage.replaceAutomaticClothing(additions);
    }

    private record Candidate(int id, int version, String author, JsonObject metadata) {}

    /**
     * Both fields are read and written only on the server thread.
     */
    private static final class State
    {
        long nextCheck;
        boolean loading;
    }
}
