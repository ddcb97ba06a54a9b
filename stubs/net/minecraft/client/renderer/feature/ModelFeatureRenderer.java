/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.renderer.feature;

/** Draws submitted models; here it only names the block-breaking overlay. */
public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    /** The cracks drawn over a block being broken, 0 to 9. */
    public record CrumblingOverlay(int progress) {
    }
}
