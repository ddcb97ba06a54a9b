/*
 * Stand-in of the online villager chat AI service (not part of the mod): the real service cannot
 * be had here. It serves POST /chat on localhost and answers plainly from what it is sent (the
 * villager's name from the prompt and the player's message); every request is kept for reading.
 */
package chatai;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChatAIService implements AutoCloseable {
    private final HttpServer server;
    private final List<JsonObject> requests = new CopyOnWriteArrayList<>();

    private ChatAIService(HttpServer server) {
        this.server = server;
    }

    /** Starts the service on the port (0 picks a free one). */
    public static ChatAIService start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        ChatAIService service = new ChatAIService(http);
        http.createContext("/chat", exchange -> {
            JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            service.requests.add(request);
            String prompt = request.get("prompt").getAsString();
            String name = prompt.startsWith("You are ") ? prompt.substring(8, prompt.indexOf(',')) : "a villager";
            JsonObject answer = new JsonObject();
            answer.addProperty("answer", "I am " + name + ". You said: " + request.get("message").getAsString());
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        return service;
    }

    /** Runs the service for a game: on the port given, else the one of the default chat address. */
    public static void main(String[] args) throws IOException {
        ChatAIService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8452);
        System.out.println("Chat service stand-in at " + service.url());
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public List<JsonObject> requests() {
        return requests;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
