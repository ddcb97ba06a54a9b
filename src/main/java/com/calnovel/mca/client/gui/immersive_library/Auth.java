package com.calnovel.mca.client.gui.immersive_library;

import com.calnovel.mca.MCA;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The library login token, kept in immersive_library/token between runs. */
public final class Auth {
    /**
     * A relative path, resolved against the working directory.
     */
    private static final Path FILE = Path.of("immersive_library", "token");
    private static String token;
    private static boolean loaded;

    private Auth() {
    }

    /** The token, or null when logged out. */
    public static synchronized String getToken() {
        if (!loaded) {
            // Set before reading, so a failed read is not retried and the token stays null.
            loaded = true;
            try {
                // Stripped; a blank file counts as logged out.
                if (Files.exists(FILE)) token = blankToNull(Files.readString(FILE));
            } catch (IOException e) {
                MCA.LOGGER.warn("Could not read the library login", e);
            }
        }
        return token;
    }

    /** Logs in with the token, or out with null, and remembers it on disk. */
    public static synchronized void setToken(String value) {
        // Marks the token as loaded so a later getToken never overwrites it with the disk copy.
        loaded = true;
        token = blankToNull(value);
        try {
            if (token == null) {
                Files.deleteIfExists(FILE);
            } else {
                Files.createDirectories(FILE.getParent());
                Files.writeString(FILE, token);
            }
        } catch (IOException e) {
            // A failed write is only logged; the token still changes for this run.
            MCA.LOGGER.warn("Could not save the library login", e);
        }
    }

    private static String blankToNull(String value) {
        return value == null || value.isBlank() ? null : value.strip();
    }
}
