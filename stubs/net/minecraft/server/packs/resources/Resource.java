/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Resource {
    private final URL url;

    public Resource(URL url) {
        this.url = url;
    }

    public InputStream open() throws IOException {
        return url.openStream();
    }

    public Reader openAsReader() throws IOException {
        // The reader is not buffered here, unlike the game, which returns a BufferedReader.
        return new InputStreamReader(open(), StandardCharsets.UTF_8);
    }
}
