/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

public record DyedItemColor(int rgb) {
    public static final Codec<DyedItemColor> CODEC = Codec.of(c -> Codec.INT.encode(c.rgb()), t -> new DyedItemColor(Codec.INT.decode(t)));
}
