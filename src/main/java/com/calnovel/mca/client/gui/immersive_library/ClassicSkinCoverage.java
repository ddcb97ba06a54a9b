/*
 * Tests that a square skin texture is nearly opaque over fixed base-layer rectangles plus one of
 * two limb layouts. qualifies() checks the size, then calls covers() once for FACES and once or
 * twice for the limb sets. It accepts the image when FACES passes and either limb set passes; the
 * second limb set is two units narrower per rectangle than the first.
 */
package com.calnovel.mca.client.gui.immersive_library;

import java.util.function.IntBinaryOperator;

/** Requires the base layer of a classic or slim skin atlas to be fully opaque. */
public final class ClassicSkinCoverage {
    private ClassicSkinCoverage() {}
    /**
     * Each row is {x0, y0, x1, y1} in 64-unit coordinates, with the end edges excluded.
     */
    private static final int[][] FACES = {
        {8, 0, 24, 8}, {0, 8, 32, 16}, {20, 16, 36, 20}, {16, 20, 40, 32},
        {4, 16, 12, 20}, {0, 20, 16, 32}, {20, 48, 28, 52}, {16, 52, 32, 64}
    };
    public static boolean qualifies(int width, int height, IntBinaryOperator alpha) {
        if (width < 64 || width != height || width % 64 != 0) return false;
        int scale = width / 64;
        return covers(FACES, scale, alpha) && (covers(new int[][]{{44, 16, 52, 20}, {40, 20, 56, 32}, {36, 48, 44, 52}, {32, 52, 48, 64}}, scale, alpha)
                || covers(new int[][]{{44, 16, 50, 20}, {40, 20, 54, 32}, {36, 48, 42, 52}, {32, 52, 46, 64}}, scale, alpha));
    }
    private static boolean covers(int[][] faces, int scale, IntBinaryOperator alpha) {
        // At scale 2, {8, 0, 24, 8} scans x 16–47 and y 0–15; any alpha below 250 fails the whole
        // check.
        for (int[] face : faces) for (int y = face[1] * scale; y < face[3] * scale; y++)
            for (int x = face[0] * scale; x < face[2] * scale; x++) if (alpha.applyAsInt(x, y) < 250) return false;
        return true;
    }
}
