/*
 * Computes eye-expression overlay colors for one texture pixel, where 0 means no overlay, using a
 * scale of width/64 to map to 64-wide coordinates.
 */
package com.calnovel.mca.client.resources;

/** Computes overlay pixel colors for eye expressions on a skin texture. */
public final class EyeExpressionPixels {
	private EyeExpressionPixels() {}

	public static int scaredPixel(int width, int x, int y, int minX, int minY, int maxX, int maxY, boolean leftEye) {
		// The box is at least two scaled rows tall and grows upward from maxY; with scale 1 and
		// minY equal to maxY 12, rows 11 and 12 are covered and row 12 is the lower half.
		int scale = Math.max(1, width / 64), height = Math.max(maxY - minY + 1, 2 * scale);
		int top = maxY - height + 1, lowerTop = top + height / 2;
		if (x < minX || x > maxX || y < top || y > maxY) return 0;
		boolean innerSide = leftEye ? x > maxX - scale : x < minX + scale;
		return innerSide && y >= lowerTop ? 0xFF808080 : 0xFFFFFFFF;
	}

	public static int pixel(String expression, int width, int x, int y) {
		int scale = width / 64; if (scale < 1) return 0; x /= scale; y /= scale; if (y < 10 || y > 13) return 0; int center = x <= 10 ? 9 : 14;
		if (x < 8 || x > 15 || x == 11 || x == 12) return 0;
		// Draws an X: the center column at row 12, and the center plus or minus one at rows 11 and
		// 13.
		if (expression.equals("hurt")) return y >= 11 && Math.abs(x - center) == Math.abs(y - 12) ? 0xFF000000 : 0;
		if (expression.equals("scared")) return y == 10 ? 0xFF000000 : x == center && y >= 12 ? 0xFF808080 : 0xFFFFFFFF;
		return 0;
	}
}
