/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.input;

/**
 * A key press: key code (GLFW codes for named keys; the letter shortcuts use the codes 4, 6, 25
 * and 27 for A, C, V and X), platform keycode, and modifier bits.
 */
public record KeyEvent(int key, int keycode, int modifiers) {
    public static final int MOD_SHIFT = 1, MOD_CONTROL = 2, MOD_ALT = 4, MOD_SUPER = 8;

    public boolean hasShiftDown() {
        return (modifiers & MOD_SHIFT) != 0;
    }

    public boolean hasControlDown() {
        return (modifiers & MOD_CONTROL) != 0;
    }

    public boolean hasAltDown() {
        return (modifiers & MOD_ALT) != 0;
    }

    /** Control, or Command where the platform uses it in its place. */
    public boolean hasControlDownWithQuirk() {
        return InputQuirks.REPLACE_CTRL_KEY_WITH_CMD_KEY ? (modifiers & MOD_SUPER) != 0 : hasControlDown();
    }

    /**
     * Minecraft tests the letter with Control or Command, while this stub tests a separate bit.
     */
    private boolean editShortcut(int letter) {
        return key == letter && (modifiers & InputQuirks.EDIT_SHORTCUT_KEY_MODIFIER) != 0;
    }

    public boolean isSelectAll() {
        return editShortcut(4);
    }

    public boolean isCopy() {
        return editShortcut(6);
    }

    public boolean isPaste() {
        return editShortcut(25);
    }

    public boolean isCut() {
        return editShortcut(27);
    }

    public boolean isEscape() {
        return key == 256;
    }
}
