/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.model.geom.builders;

/** How far a box is inflated on every side. */
public record CubeDeformation(float grow) {
}
