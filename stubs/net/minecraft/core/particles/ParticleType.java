/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.core.particles;

/** A kind of particle, named by its id. */
public class ParticleType<T extends ParticleOptions> {
    private final String name;

    public ParticleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
