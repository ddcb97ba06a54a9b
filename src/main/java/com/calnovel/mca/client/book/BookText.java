/*
 * Supplies English text for MCA books from the bundled en_us language files, read once at class
 * load into an immutable map. The helpers use that map as the fallback for translatable
 * components, to flatten book keys into plain black text, and to derive titles and author names.
 */
package com.calnovel.mca.client.book;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class BookText {
    private BookText() {
    }

    /**
     * Filled during static initialization, so an IllegalStateException thrown by load surfaces as
     * an ExceptionInInitializerError the first time the class is used.
     */
    private static final Map<String, String> ENGLISH = load();

    private static Map<String, String> load() {
        Map<String, String> result = new HashMap<>();
        // mca_books is read after mca, so a key present in both keeps the mca_books value.
        for (String namespace : new String[]{"mca", "mca_books"}) {
            try {
                try (InputStream stream = BookText.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
                    // A missing language file is skipped rather than treated as an error.
                    if (stream == null) continue;
                    try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(e -> result.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (IOException exception) {
                throw new IllegalStateException("Cannot read bundled MCA book language", exception);
            }
        }
        return Map.copyOf(result);
    }

    public static MutableComponent translated(String key) {
        // The client's own language wins. The fallback is the bundled English text, or the key
        // itself when the key is not bundled.
        return Component.translatableWithFallback(key, ENGLISH.getOrDefault(key, key));
    }

    /**
     * Resolves MCA book translations to their bundled English text, with color codes stripped.
     */
    public static Component paper(Component value) {
        if (value.getContents() instanceof TranslatableContents text && text.getKey().startsWith("mca.books.")) {
            // When the key is not bundled, this falls back to the component's own rendered string.
            // The regex removes § followed by one hex digit in either case, e.g. "§4Title" becomes
            // "Title".
            String english = ENGLISH.getOrDefault(text.getKey(), value.getString());
            return Component.literal(english.replaceAll("(?i)§[0-9a-f]", "")).withStyle(ChatFormatting.BLACK);
        }
        return value.copy().withStyle(ChatFormatting.BLACK);
    }

    public static String title(String name) {
        // Tries item.mca.book_<name>, then item.mca.<name>, then the name with underscores turned
        // into spaces, so an unbundled "rose_garden" gives "rose garden".
        return ENGLISH.getOrDefault("item.mca.book_" + name, ENGLISH.getOrDefault("item.mca." + name, name.replace('_', ' ')));
    }

    public static String author(Component value) {
        // A null author shows as MCA; translatable authors resolve through the bundled English
        // first.
        if (value == null) return "MCA";
        return value.getContents() instanceof TranslatableContents text
                ? ENGLISH.getOrDefault(text.getKey(), value.getString())
                : value.getString();
    }
}
