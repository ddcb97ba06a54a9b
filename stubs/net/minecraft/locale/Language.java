/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The en_us translations of every namespace on the class path ({@code assets/<namespace>/lang/en_us.json}). */
public final class Language {
    private static Language instance;
    private final Map<String, String> translations = new HashMap<>();

    private Language() {
    }

    public static Language getInstance() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static Language load() {
        Language language = new Language();
        try {
            // Reads the en_us.json of every namespace, and a key found in several files keeps the
            // value read last. Minecraft's default language reads only its own namespace's file.
            for (URL root : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                java.nio.file.Path assets = java.nio.file.Path.of(root.toURI());
                try (var namespaces = java.nio.file.Files.list(assets)) {
                    for (var ns : namespaces.toList()) {
                        var file = ns.resolve("lang/en_us.json");
                        if (java.nio.file.Files.exists(file)) {
                            try (Reader reader = new InputStreamReader(java.nio.file.Files.newInputStream(file), StandardCharsets.UTF_8)) {
                                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                                    // Stores each text exactly as written; Minecraft rewrites %d
                                    // and %f style placeholders to %s when it loads them.
                                    language.translations.put(e.getKey(), e.getValue().getAsString());
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException | RuntimeException e) {
            throw new IllegalStateException("Cannot read the language files", e);
        }
        return language;
    }

    public boolean has(String key) {
        return translations.containsKey(key);
    }

    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }
}
