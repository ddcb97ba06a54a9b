/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.util;

public final class StringUtil {
    private StringUtil() {
    }

    /** Drops the characters chat does not allow: section signs, control characters and DEL. */
    public static String filterText(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c != '\u00a7' && c >= ' ' && c != 127) {
                out.append(c);
            }
        }
        return out.toString();
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
