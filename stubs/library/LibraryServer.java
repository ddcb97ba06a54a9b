/*
 * Stand-in of the online skin and clothing library service (not part of the mod): a small HTTP
 * server on localhost, on the JDK's com.sun.net.httpserver, answering the /v2/ requests the mod
 * makes from content uploaded to it by a test or a run.
 */
package library;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Routes, each under /v2/ and a project name (the mod uses "mca"):
 * <ul>
 * <li>GET content/&lt;project&gt;: {"contents": [...]} with whitelist / blacklist (comma separated
 * tags: all whitelisted, none blacklisted), filter_banned, filter_reported, include_meta,
 * parse_meta (meta as an object rather than text), order (date or likes; ids follow upload
 * order), descending, limit (at most 100) and offset;</li>
 * <li>GET content/&lt;project&gt;/&lt;id&gt;: {"content": {..., "meta": text, "data": base64 PNG}};</li>
 * <li>POST content/&lt;project&gt; with a body {title, tags, meta, data}: {"contentid": id};</li>
 * <li>GET user/&lt;project&gt;/me: {"user": {..., "submissions": [...]}}, the login state.</li>
 * </ul>
 * Logins are bearer tokens of the users made with {@link #user}; requests that need one answer
 * 401 without it. Errors are {"message": text}.
 */
public final class LibraryServer implements AutoCloseable {
    private static final Gson GSON = new Gson();

    private record User(int userid, String username) {
    }

    private record Entry(String project, int contentid, User user, int likes, Set<String> tags, String title, int version,
                         String meta, String data, boolean banned, boolean reported) {
        JsonObject lite() {
            JsonObject row = new JsonObject();
            row.addProperty("contentid", contentid);
            row.addProperty("userid", user.userid());
            row.addProperty("username", user.username());
            row.addProperty("likes", likes);
            row.add("tags", GSON.toJsonTree(tags));
            row.addProperty("title", title);
            row.addProperty("version", version);
            return row;
        }
    }

    private final HttpServer http;
    private final Map<String, User> logins = new HashMap<>();
    private final Map<Integer, Entry> entries = new HashMap<>();

    private LibraryServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/v2/", this::handle);
        http.start();
    }

    /** Starts serving on the port (0 picks a free one). */
    public static LibraryServer start(int port) throws IOException {
        return new LibraryServer(port);
    }

    /** Serves on the port of the address given (default http://localhost:8451) until stopped. */
    public static void main(String[] args) throws IOException {
        URI address = URI.create(args.length > 0 ? args[0] : "http://localhost:8451");
        LibraryServer server = start(address.getPort());
        System.out.println("Skin library stand-in serving at " + server.url());
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    @Override
    public void close() {
        http.stop(0);
    }

    /** Adds a user who logs in with the token; returns the user id. */
    public synchronized int user(String username, String token) {
        User user = new User(logins.size() + 1, username);
        logins.put(token, user);
        return user.userid();
    }

    /** Adds content by the token's user; returns its id (ids count up from 1, in upload order). */
    public synchronized int upload(String token, String project, String title, Set<String> tags, JsonObject meta, byte[] png) {
        User user = logins.get(token);
        if (user == null) throw new IllegalArgumentException("Unknown login");
        int id = entries.size() + 1;
        entries.put(id, new Entry(project, id, user, 0, Set.copyOf(tags), title, 1, meta == null ? "{}" : meta.toString(),
                png == null ? null : Base64.getEncoder().encodeToString(png), false, false));
        return id;
    }

    /** Marks content banned or reported by moderators; the list filters can hide it. */
    public synchronized void flag(int contentid, boolean banned, boolean reported) {
        Entry e = entries.get(contentid);
        entries.put(contentid, new Entry(e.project, e.contentid, e.user, e.likes, e.tags, e.title, e.version, e.meta, e.data, banned, reported));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        try {
            String[] path = exchange.getRequestURI().getPath().substring("/v2/".length()).split("/");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            User user;
            synchronized (this) {
                user = auth != null && auth.startsWith("Bearer ") ? logins.get(auth.substring(7)) : null;
            }
            String method = exchange.getRequestMethod();
            if (path.length == 2 && path[0].equals("content") && method.equals("GET")) {
                reply = Map.of("contents", list(path[1], query));
            } else if (path.length == 3 && path[0].equals("content") && method.equals("GET")) {
                Entry entry;
                synchronized (this) {
                    entry = entries.get(Integer.parseInt(path[2]));
                }
                if (entry == null || !entry.project.equals(path[1])) {
                    status = 404;
                    reply = Map.of("message", "No such content");
                } else {
                    JsonObject content = entry.lite();
                    content.addProperty("meta", entry.meta);
                    content.addProperty("data", entry.data);
                    reply = Map.of("content", content);
                }
            } else if (path.length == 2 && path[0].equals("content") && method.equals("POST") && user != null) {
                JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                Set<String> tags = new TreeSet<>();
                body.getAsJsonArray("tags").forEach(tag -> tags.add(tag.getAsString()));
                JsonObject meta = body.has("meta") ? body.get("meta").isJsonObject() ? body.getAsJsonObject("meta")
                        : JsonParser.parseString(body.get("meta").getAsString()).getAsJsonObject() : null;
                reply = Map.of("contentid", upload(auth.substring(7), path[1], body.get("title").getAsString(), tags, meta,
                        body.has("data") ? Base64.getDecoder().decode(body.get("data").getAsString()) : null));
            } else if (path.length == 3 && path[0].equals("user") && path[2].equals("me") && user != null) {
                JsonObject row = new JsonObject();
                row.addProperty("userid", user.userid());
                row.addProperty("username", user.username());
                row.addProperty("moderator", false);
                JsonArray submissions = new JsonArray();
                synchronized (this) {
                    entries.values().stream().filter(e -> e.user == user && e.project.equals(path[1]))
                            .sorted(Comparator.comparingInt(Entry::contentid)).forEach(e -> submissions.add(e.lite()));
                }
                row.add("submissions", submissions);
                reply = Map.of("user", row);
            } else if (user == null && (path[0].equals("user") || method.equals("POST"))) {
                status = 401;
                reply = Map.of("message", "Not logged in");
            } else {
                status = 404;
                reply = Map.of("message", "Unknown request");
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = Map.of("message", String.valueOf(e.getMessage()));
        }
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (var out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonArray list(String project, Map<String, String> query) {
        List<String> white = tags(query.get("whitelist")), black = tags(query.get("blacklist"));
        Comparator<Entry> order = query.getOrDefault("order", "date").equals("likes")
                ? Comparator.comparingInt(Entry::likes).thenComparingInt(Entry::contentid) : Comparator.comparingInt(Entry::contentid);
        if (Boolean.parseBoolean(query.get("descending"))) order = order.reversed();
        int limit = Math.clamp(Integer.parseInt(query.getOrDefault("limit", "100")), 0, 100);
        int offset = Math.max(0, Integer.parseInt(query.getOrDefault("offset", "0")));
        JsonArray rows = new JsonArray();
        entries.values().stream()
                .filter(e -> e.project.equals(project) && e.tags.containsAll(white) && black.stream().noneMatch(e.tags::contains))
                .filter(e -> !(e.banned && Boolean.parseBoolean(query.get("filter_banned"))))
                .filter(e -> !(e.reported && Boolean.parseBoolean(query.get("filter_reported"))))
                .sorted(order).skip(offset).limit(limit).forEach(e -> {
                    JsonObject row = e.lite();
                    if (Boolean.parseBoolean(query.get("include_meta"))) {
                        if (Boolean.parseBoolean(query.get("parse_meta"))) row.add("meta", JsonParser.parseString(e.meta));
                        else row.addProperty("meta", e.meta);
                    }
                    rows.add(row);
                });
        return rows;
    }

    private static List<String> tags(String list) {
        return list == null || list.isBlank() ? List.of() : Arrays.asList(list.split(","));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }
}
