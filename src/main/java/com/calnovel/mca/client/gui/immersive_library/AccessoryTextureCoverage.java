/*
 * Decides which head regions of a square skin-atlas texture contain every visible pixel, and
 * returns a bitmask of HEAD, UPPER_HEAD and FACE. A bit survives only if no visible pixel falls
 * outside its region, and the result is 0 for a bad size, an empty image or any pixel off the
 * head.
 */
package com.calnovel.mca.client.gui.immersive_library;

import java.util.function.IntBinaryOperator;

/** Pure UV-region classifier for accessory textures. */
public final class AccessoryTextureCoverage {
    /**
     * Distinct bits, so a result like HEAD | UPPER_HEAD equals 3 and callers can test it with AND.
     */
    public static final int HEAD = 1, UPPER_HEAD = 2, FACE = 4;

    private AccessoryTextureCoverage() {}

    public static int classify(int width, int height, IntBinaryOperator alpha) {
        if (width < 64 || width != height || width % 64 != 0) return 0;
        // Pixels map back to 64-unit atlas coordinates; a 128-wide image has scale 2, so x 20
        // becomes u 10.
        int scale = width / 64, categories = HEAD | UPPER_HEAD | FACE;
        boolean visible = false;
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) {
            if (alpha.applyAsInt(x, y) == 0) continue;
            visible = true;
            int u = x / scale, v = y / scale;
            // Head means rows 8–15 at any column, or rows 0–7 in columns 8–23 or 40–55.
            boolean head = (v >= 8 && v < 16) || (v < 8 && ((u >= 8 && u < 24) || (u >= 40 && u < 56)));
            if (!head) return 0;
            if (!(v >= 8 && v < 14)) categories &= ~UPPER_HEAD;
            if (!(v >= 8 && ((u >= 8 && u < 16) || (u >= 40 && u < 48)))) categories &= ~FACE;
        }
        // An image with every alpha equal to 0 returns 0 rather than all three bits.
        return visible ? categories : 0;
    }
}
