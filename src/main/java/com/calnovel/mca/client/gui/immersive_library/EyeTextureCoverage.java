/*
 * Accepts a square texture only if it has at least one pixel with positive alpha and all such
 * pixels lie in the front-face square, units 8–15 on both axes.
 */
package com.calnovel.mca.client.gui.immersive_library;

import java.util.function.IntBinaryOperator;

/** Eyes may only have visible pixels inside the front-face rectangle of the head. */
public final class EyeTextureCoverage {
    private EyeTextureCoverage() {}

    public static boolean qualifies(int width, int height, IntBinaryOperator alpha) {
        if (width < 64 || width != height || width % 64 != 0) return false;
        int scale = width / 64;
        boolean visible = false;
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) {
            if (alpha.applyAsInt(x, y) <= 0) continue;
            // At width 128 the allowed pixels are x and y 16–31.
            if (x < 8 * scale || x >= 16 * scale || y < 8 * scale || y >= 16 * scale) return false;
            visible = true;
        }
        return visible;
    }
}
