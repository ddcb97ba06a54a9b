/*
 * Keeps a client-side catalog of online library clothing and hair for the skin editor, and merges
 * it with the local library. refresh starts a background load of public listings from one fixed
 * author plus the signed-in user's own submissions. On the game thread it then swaps the result
 * into the immutable entries map and bumps revision. The query methods read only that map and the
 * local library, so they return older data until a load completes.
 */
package com.calnovel.mca.client.resources;

import com.calnovel.mca.Config;
import com.calnovel.mca.MCA;
import com.calnovel.mca.client.gui.immersive_library.Api;
import com.calnovel.mca.client.gui.immersive_library.Auth;
import com.calnovel.mca.client.gui.immersive_library.LocalLibrary;
import com.calnovel.mca.client.gui.immersive_library.responses.ContentResponse;
import com.calnovel.mca.client.gui.immersive_library.responses.UserResponse;
import com.calnovel.mca.client.gui.immersive_library.types.Content;
import com.calnovel.mca.client.gui.immersive_library.types.LiteContent;
import com.calnovel.mca.resources.data.skin.Clothing;
import com.calnovel.mca.resources.data.skin.Hair;
import com.calnovel.mca.resources.data.skin.HairStyle;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class EditorLibraryCatalog {
	private EditorLibraryCatalog() {}

	/**
	 * Falls back from the catalog entry to a local library entry and then to a name built from the
	 * id, so an id ending in red_dress.png yields the line red dress.
	 */
	public static List<Component> tooltip(String id, String kind) {
		Entry value = entries.get(id);
		if (value != null) return List.of(Component.literal(value.title), Component.literal(kind), Component.literal(value.author));
		Optional<LiteContent> local = LocalLibrary.contents().stream().filter(c -> id.equals("immersive_library:" + c.contentid())).findFirst();
		return local.<List<Component>>map(c -> List.of(Component.literal(c.title()), Component.literal(kind), Component.literal(c.username()))).orElseGet(() -> List.of(Component.literal(id.substring(id.lastIndexOf('/') + 1).replace(".png", "").replace('_', ' ')), Component.literal(kind)));
	}

	public static boolean isOwn(String id) { return entries.containsKey(id) && entries.get(id).own; }
	/**
	 * Ids not in the catalog are always visible; own submissions follow showOwnLibrarySubmissions,
	 * and other catalog entries follow enableSilvernaturalPack.
	 */
	public static boolean visible(String id) { Entry value = entries.get(id); return value == null || (value.own ? Config.getInstance().showOwnLibrarySubmissions : Config.getInstance().enableSilvernaturalPack); }
	/**
	 * Only the searched text is lowercased, so search must already be lowercase to match. The
	 * expression reads as a catalog hit or a local library hit.
	 */
	public static boolean matches(String id, String search) {
		Entry value = entries.get(id);
		return value != null && (value.title + " " + value.author).toLowerCase(Locale.ROOT).contains(search) || LocalLibrary.contents().stream().anyMatch(c -> id.equals("immersive_library:" + c.contentid()) && (c.title()+" "+c.username()).toLowerCase(Locale.ROOT).contains(search));
	}
	public static Map<String, Clothing> clothing() {
		Map<String, Clothing> result = new HashMap<>();
		// Entries whose metadata makes Clothing throw a runtime exception are dropped silently.
		entries.values().stream().filter(e -> !e.hair && visible(e.id)).forEach(e -> { try { result.put(e.id, new Clothing(e.id, e.meta)); } catch (RuntimeException ignored) {} });
		// Local library items are put after catalog items, so they replace a catalog entry with
		// the same id.
		for (var local : LocalLibrary.contents()) if (local.hasTag("clothing")) {
			JsonObject meta = new JsonObject();
			meta.addProperty("name", local.title());
			meta.addProperty("onlineAuthor", local.username());
			result.put("immersive_library:" + local.contentid(), new Clothing("immersive_library:" + local.contentid(), meta));
		}
		return result;
	}
	public static Map<String, HairStyle> hairStyles() {
		Map<String, HairStyle> result = new HashMap<>();
		entries.values().stream().filter(e -> e.hair && visible(e.id)).forEach(e -> { try { result.put(e.id, HairStyle.fromHair(new Hair(e.id, e.meta))); } catch (RuntimeException ignored) {} });
		for (var local : LocalLibrary.contents()) if (local.hasTag("hair")) result.put("immersive_library:" + local.contentid(), HairStyle.fromHair(new Hair("immersive_library:" + local.contentid())));
		return result;
	}
	/**
	 * Incremented on each applied load, so callers can compare it to detect a changed catalog.
	 */
	public static long revision() { return revision; }

	public static List<LiteContent> silvernaturalClothing() {
		if (!Config.getInstance().enableSilvernaturalPack) return List.of();
		// Only entries that came from the public listing, or own entries whose id was also public,
		// carry publicContent. Sorting by content id gives a stable order.
		return entries.values().stream().filter(e -> !e.hair && e.publicContent != null).map(Entry::publicContent).sorted(Comparator.comparingInt(LiteContent::contentid)).toList();
	}

	public static void refresh(Runnable changed) {
		String token = Auth.getToken();
		// Skips while a load is running. For the same token it reloads only after the five-minute
		// window set below, while a changed token reloads at once.
		if (loading || (Objects.equals(token, loadedToken) && System.currentTimeMillis() < nextRefresh)) return;
		loadedToken = token; loading = true; nextRefresh = System.currentTimeMillis() + 300_000;
		// The callback runs on the game thread through execute. If the token changed during the
		// load, the result is discarded and nextRefresh is reset so the next call reloads; on
		// error the old entries stay.
		CompletableFuture.supplyAsync(() -> load(token)).whenComplete((loaded, error) -> Minecraft.getInstance().execute(() -> { loading = false; if (!Objects.equals(token, Auth.getToken())) { nextRefresh = 0; return; } if (error != null) { MCA.LOGGER.warn("Editor clothing/hair library refresh failed: {}", error.toString()); return; } entries = Map.copyOf(loaded); revision++; ClientSkinCatalog.refreshEditorEntries(); changed.run(); }));
	}

	private static Map<String, Entry> load(String token) {
		Map<String, Entry> result = new HashMap<>();
		HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
		// Each tag is paged 100 rows at a time for at most 100 pages; a failed, oversized, missing
		// or short page ends paging for that tag.
		for (String tag : List.of("clothing", "hair")) for (int offset = 0; offset < 100 * 100; offset += 100) {
			String url = Config.getInstance().immersiveLibraryUrl + "/v2/content/mca?whitelist=" + tag + "&blacklist=invalid&filter_banned=true&filter_reported=true&include_meta=true&parse_meta=true&limit=100&offset=" + offset;
			try {
				HttpResponse<InputStream> response = client.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(20)).GET().build(), HttpResponse.BodyHandlers.ofInputStream());
				final byte[] bytes;
				final JsonArray loaded;
				try (InputStream stream = response.body()) {
					// Reading one byte past the 8 MiB limit tells an oversized body apart from one
					// exactly at the limit.
					bytes = stream.readNBytes(8 * 1024 * 1024 + 1);
					if (response.statusCode() != 200 || bytes.length > 8 * 1024 * 1024) break;
					loaded = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("contents");
				}
				if (loaded == null) break;
				// Rows are kept only when the author matches one fixed name in either spelling, or
				// when the title contains it. Meta may arrive as an object, a JSON string or null,
				// and a malformed row is skipped on its own.
				for (JsonElement element : loaded) try { JsonObject row = element.getAsJsonObject(); String author = row.get("username").getAsString(); String rowTitle = row.has("title") && !row.get("title").isJsonNull() ? row.get("title").getAsString() : ""; if (!author.equalsIgnoreCase("PackArtist") && !author.equalsIgnoreCase("Pack_Artist") && !rowTitle.toLowerCase(Locale.ROOT).contains("packartist")) continue; JsonElement meta = row.get("meta"); JsonObject parsed = meta == null || meta.isJsonNull() ? new JsonObject() : meta.isJsonObject() ? meta.getAsJsonObject() : JsonParser.parseString(meta.getAsString()).getAsJsonObject(); add(result, row.get("contentid").getAsInt(), row.get("title").getAsString(), "PackArtist", false, tag.equals("hair"), parsed, GSON.fromJson(row, LiteContent.class)); } catch (RuntimeException ignored) {}
				if (loaded.size() < 100) break;
			} catch (Exception error) { if (error instanceof InterruptedException) Thread.currentThread().interrupt(); break; }
		}
		// With a token, each submission is fetched in full, and clothing or hair items are added
		// as own entries. Because this runs after the public pages, they replace public entries of
		// the same id while keeping their publicContent.
		if (token != null && Api.request(Api.HttpMethod.GET, UserResponse.class, "user/mca/me") instanceof UserResponse user) for (LiteContent listing : user.user().submissions()) if (Api.request(Api.HttpMethod.GET, ContentResponse.class, "content/mca/" + listing.contentid()) instanceof ContentResponse r) { Content c = r.content(); if (c.tags().contains("clothing") || c.tags().contains("hair")) try { add(result, c.contentid(), c.title(), c.username(), true, c.tags().contains("hair"), JsonParser.parseString(c.meta()).getAsJsonObject(), null); } catch (RuntimeException ignored) {} }
		return result;
	}

	/**
	 * Copies the remote metadata before setting name and onlineAuthor, so the parsed row stays
	 * unchanged.
	 */
	private static void add(Map<String, Entry> result, int contentid, String title, String author, boolean own, boolean hair, JsonObject remote, LiteContent publicContent) { String id = "immersive_library:" + contentid; JsonObject meta = remote.deepCopy(); meta.addProperty("name", title); meta.addProperty("onlineAuthor", author); Entry old = result.get(id); if (publicContent == null && old != null) publicContent = old.publicContent; result.put(id, new Entry(id, title, author, own, hair, meta, publicContent)); }
	private record Entry(String id, String title, String author, boolean own, boolean hair, JsonObject meta, com.calnovel.mca.client.gui.immersive_library.types.LiteContent publicContent) {}
	private static final Gson GSON = new Gson();
	/**
	 * Replaced whole by an immutable copy in refresh rather than edited in place.
	 */
	private static Map<String, Entry> entries = Map.of();
	private static long nextRefresh, revision;
	private static boolean loading;
	/**
	 * Token used by the last started load; refresh compares it with the current token to decide
	 * whether to reload.
	 */
	private static String loadedToken;
}
