/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

/** The Bad Omen level (0..4) an ominous bottle gives. */
public record OminousBottleAmplifier(int value) {
    /**
     * Any int decodes here; Minecraft's codec rejects values outside 0..4.
     */
    public static final Codec<OminousBottleAmplifier> CODEC = Codec.of(a -> Codec.INT.encode(a.value()), t -> new OminousBottleAmplifier(Codec.INT.decode(t)));
}
