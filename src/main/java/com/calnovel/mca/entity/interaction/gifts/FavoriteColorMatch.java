package com.calnovel.mca.entity.interaction.gifts;

/**
 * Color-match bonus between a villager's favorite color and a gift's color.
 *
 * <p>Returns the bonus points to add to praise:
 * <ul>
 *   <li>{@code 10} — within 24 units of Euclidean distance in RGB space.
 *   <li>{@code 5} — within 120 units.
 *   <li>{@code 0} — otherwise.
 * </ul>
 *
 * <p>Both colors are packed {@code 0x00RRGGBB} ints.
 */
public final class FavoriteColorMatch {
    private FavoriteColorMatch() {}

    /**
     * Compares squared distance to avoid a square root. Example: 0xFF0000 against 0xF00A00 gives
     * 15²+10² = 325 ≤ 576, so 10.
     */
    public static int bonus(int favoriteRgb, int giftRgb) {
        int dr = ((favoriteRgb >> 16) & 0xFF) - ((giftRgb >> 16) & 0xFF);
        int dg = ((favoriteRgb >> 8) & 0xFF) - ((giftRgb >> 8) & 0xFF);
        int db = (favoriteRgb & 0xFF) - (giftRgb & 0xFF);
        int sq = dr * dr + dg * dg + db * db;
        if (sq <= 24 * 24) return 10;
        if (sq <= 120 * 120) return 5;
        return 0;
    }
}
