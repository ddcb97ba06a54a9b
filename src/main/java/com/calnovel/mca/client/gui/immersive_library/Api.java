package com.calnovel.mca.client.gui.immersive_library;

import com.calnovel.mca.Config;
import com.calnovel.mca.client.gui.immersive_library.responses.ErrorResponse;
import com.calnovel.mca.client.gui.immersive_library.responses.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Requests to the online skin library at Config.immersiveLibraryUrl, under its /v2/ paths. Every
 * failure comes back as an ErrorResponse (code -1 when no HTTP status was received).
 */
public final class Api {
    /** Bodies above 8 MiB are refused rather than read. */
    private static final int MAX_BODY = 8 * 1024 * 1024;
    private static final Gson GSON = new Gson();
    /**
     * Built on first use and shared; the synchronized accessor keeps it to one instance.
     */
    private static HttpClient client;

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    private Api() {
    }

    private static synchronized HttpClient client() {
        // Connecting may take 10 seconds, and the whole request 20.
        if (client == null) client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
        return client;
    }

    /**
     * Sends the request, with the login token as a bearer token when logged in, and reads a 2xx
     * reply as the given response type.
     */
    public static Response request(HttpMethod method, Class<? extends Response> type, String path) {
        String base = Config.getInstance().immersiveLibraryUrl;
        // A missing address fails with -1 before any network use.
        if (base == null || base.isBlank()) return new ErrorResponse(-1, "No library address configured");
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(base + "/v2/" + path))
                    .timeout(Duration.ofSeconds(20))
                    .header("Accept", "application/json")
                    .method(method.name(), HttpRequest.BodyPublishers.noBody());
            String token = Auth.getToken();
            // Logged out, no Authorization header is sent.
            if (token != null) builder.header("Authorization", "Bearer " + token);
            HttpResponse<InputStream> response = client().send(builder.build(), HttpResponse.BodyHandlers.ofInputStream());
            byte[] bytes;
            try (InputStream stream = response.body()) {
                // One byte past the limit tells an oversized body from one exactly at the limit.
                bytes = stream.readNBytes(MAX_BODY + 1);
            }
            // An oversized body is reported with the real HTTP status.
            if (bytes.length > MAX_BODY) return new ErrorResponse(response.statusCode(), "Response too large");
            String body = new String(bytes, StandardCharsets.UTF_8);
            if (response.statusCode() / 100 != 2) {
                ErrorResponse error = parse(body, ErrorResponse.class);
                // A non-2xx reply uses the JSON error message when there is one, else the raw
                // body.
                return new ErrorResponse(response.statusCode(), error != null && error.message() != null ? error.message() : body);
            }
            Response parsed = parse(body, type);
            return parsed != null ? parsed : new ErrorResponse(response.statusCode(), "Unreadable response");
        } catch (IOException | IllegalArgumentException e) {
            return new ErrorResponse(-1, e.toString());
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see it.
            Thread.currentThread().interrupt();
            return new ErrorResponse(-1, "Interrupted");
        }
    }

    private static <T> T parse(String body, Class<T> type) {
        try {
            // A blank body is read as "{}", so an empty reply gives an object with default fields
            // instead of null.
            return GSON.fromJson(body.isBlank() ? "{}" : body, type);
        } catch (JsonParseException e) {
            // Malformed JSON gives null, which request turns into an ErrorResponse.
            return null;
        }
    }
}
