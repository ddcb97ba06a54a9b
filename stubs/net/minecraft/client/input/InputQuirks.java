/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.input;

import java.util.Locale;

/** Platform differences in key handling. */
public final class InputQuirks {
    /** Marks a key event as an edit shortcut (select all, copy, paste, cut). */
    public static final int EDIT_SHORTCUT_KEY_MODIFIER = 1 << 10;
    public static final boolean REPLACE_CTRL_KEY_WITH_CMD_KEY =
            System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");

    private InputQuirks() {
    }
}
