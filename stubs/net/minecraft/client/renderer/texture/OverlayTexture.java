/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.renderer.texture;

/** The red hurt / white flash overlay, as packed coordinates. */
public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }

    public static int u(float whiteOverlay) {
        return (int) (whiteOverlay * 15.0f);
    }

    public static int v(boolean hurt) {
        return hurt ? 3 : 10;
    }
}
