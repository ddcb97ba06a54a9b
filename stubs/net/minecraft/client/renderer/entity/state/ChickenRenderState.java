/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.client.renderer.entity.state;

/**
 * Empty here; Minecraft's chicken state carries wing-flap fields.
 */
public class ChickenRenderState extends LivingEntityRenderState {
}
