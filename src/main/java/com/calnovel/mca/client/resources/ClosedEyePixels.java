/*
 * Overwrites the near-white eye pixels of a skin texture with skin color and a dark bottom line,
 * so the eyes look closed. The array is edited in place, and textures that fail the size guard are
 * left as they are.
 */
package com.calnovel.mca.client.resources;

/** Paints closed eyes over the white eye pixels of a skin texture. */
public final class ClosedEyePixels {
	private ClosedEyePixels() {}

	public static void apply(int[] pixels, int width, int height) {
		if (width < 64 || width % 64 != 0 || height < width / 2 || pixels.length != width * height) return;
		int scale = width / 64;
		for (int left : new int[] { 0, 32 }) for (int side = 0; side < 2; side++) {
			// With width 128 the scale is 2, so the first slot at offset 0 spans x 16 to 23, and
			// rows 22 to 27 are scanned.
			int startX = (left + (side == 0 ? 8 : 12)) * scale, endX = startX + 4 * scale;
			int minX = endX, maxX = -1, minY = 14 * scale, maxY = -1;
			for (int y = 11 * scale; y < 14 * scale; y++) for (int x = startX; x < endX; x++) {
				int color = pixels[y * width + x], red = color >>> 16 & 255, green = color >>> 8 & 255, blue = color & 255;
				// Only nearly opaque, bright, almost gray pixels count as eye white.
				if (color >>> 24 < 240 || Math.min(red, Math.min(green, blue)) < 190 || Math.max(red, Math.max(green, blue)) - Math.min(red, Math.min(green, blue)) > 24) continue;
				minX = Math.min(minX, x); maxX = Math.max(maxX, x); minY = Math.min(minY, y); maxY = Math.max(maxY, y);
			}
			if (maxX < 0) continue;
			// The box grows one scaled pixel toward the boundary between the two slots and is
			// clamped to the slot.
			if (side == 0) maxX = Math.min(endX - 1, maxX + scale);
			else minX = Math.max(startX, minX - scale);
			int outlineY = maxY;
			for (int x = minX; x <= maxX; x++) {
				int skin = pixels[14 * scale * width + x];
				// For offset 32, a transparent sample falls back to the same column at offset 0;
				// otherwise the column is skipped.
				if (skin >>> 24 < 240) skin = pixels[14 * scale * width + x - left * scale];
				if (skin >>> 24 < 240) continue;
				for (int y = minY; y <= maxY; y++) pixels[y * width + x] = skin;
				// Each channel is divided by 3, so skin 0xFFC08060 gives shadow 0xFF402A20.
				int shadow = 0xFF000000 | ((skin >>> 16 & 255) / 3) << 16 | ((skin >>> 8 & 255) / 3) << 8 | (skin & 255) / 3;
				for (int y = Math.max(minY, outlineY - scale + 1); y <= outlineY; y++) pixels[y * width + x] = shadow;
			}
		}
	}
}
