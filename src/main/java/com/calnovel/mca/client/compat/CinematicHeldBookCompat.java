package com.calnovel.mca.client.compat;

import com.calnovel.mca.client.gui.ExtendedBookScreen;

import net.minecraft.client.Minecraft;

/**
 * Input on the held-book station of the cinematic mod: while one of the mod's books is open, the
 * station's clicks and page keys turn its pages instead. Otherwise the station handles them.
 */
public final class CinematicHeldBookCompat {
    private static final int KEY_RIGHT = 262, KEY_LEFT = 263, KEY_PAGE_UP = 266, KEY_PAGE_DOWN = 267;

    private CinematicHeldBookCompat() {
    }

    private static ExtendedBookScreen openBook() {
        return Minecraft.getInstance().gui.screen() instanceof ExtendedBookScreen book ? book : null;
    }

    /** A left press turns forward and a right press back; releases are swallowed too. */
    public static boolean handleClick(Object station, int button, boolean down) {
        ExtendedBookScreen book = openBook();
        // Buttons above 1 fall through to the station even while a book is open.
        if (book == null || button > 1) return false;
        // Only the press turns a page, so one click turns one page. The release is still consumed
        // so the station never sees half a click.
        if (down) {
            if (button == 0) book.nextPage();
            else book.previousPage();
        }
        return true;
    }

    public static boolean handleKeyPressed(Object station, int key) {
        ExtendedBookScreen book = openBook();
        if (book == null) return false;
        switch (key) {
            case KEY_RIGHT, KEY_PAGE_DOWN -> book.nextPage();
            case KEY_LEFT, KEY_PAGE_UP -> book.previousPage();
            default -> {
                // Other keys go on to the station.
                return false;
            }
        }
        return true;
    }
}
