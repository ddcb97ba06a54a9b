package com.calnovel.mca.client.resources;

/** Colour changes applied to skin tints. */
public final class ColorPalette {
    /** The sick purple that a fully sick villager's skin turns towards. */
    private static final int PURPLE = 0x9A6AC8;
    /** How far toward purple full sickness goes, so the skin never turns fully purple. */
    private static final float MAX_SHIFT = 0.6f;

    private ColorPalette() {
    }

    /**
     * Moves the RGB of an ARGB colour toward purple by the amount (0 to 1, clamped), keeping
     * alpha: 0 leaves it, 1 goes 60% of the way.
     */
    public static int applyPurpleShift(int argb, float amount) {
        // NaN and infinite amounts count as 0. An amount of 0.5 gives t = 0.3, so a red of 255
        // moves toward 154 by 0.3 of the gap: 255 - 101 × 0.3 = 224.7, rounded to 225.
        float t = Math.clamp(Float.isFinite(amount) ? amount : 0f, 0f, 1f) * MAX_SHIFT;
        int r = lerp(argb >>> 16 & 255, PURPLE >>> 16 & 255, t);
        int g = lerp(argb >>> 8 & 255, PURPLE >>> 8 & 255, t);
        int b = lerp(argb & 255, PURPLE & 255, t);
        // Alpha comes from the input unchanged; only the low 24 bits are rebuilt.
        return argb & 0xFF000000 | r << 16 | g << 8 | b;
    }

    private static int lerp(int from, int to, float t) {
        return Math.round(from + (to - from) * t);
    }
}
