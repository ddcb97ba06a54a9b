/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
