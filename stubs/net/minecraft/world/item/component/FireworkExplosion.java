/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.nbt.CompoundTag;

public record FireworkExplosion(Shape shape, IntList colors, IntList fadeColors, boolean hasTrail, boolean hasTwinkle) {
    public static final Codec<FireworkExplosion> CODEC = Codec.of(e -> {
        CompoundTag tag = new CompoundTag();
        // Writes the enum constant name, such as SMALL_BALL; Minecraft's codec uses lowercase
        // names, such as small_ball.
        tag.putString("shape", e.shape().name());
        tag.putIntArray("colors", e.colors().toIntArray());
        tag.putIntArray("fade_colors", e.fadeColors().toIntArray());
        tag.putBoolean("has_trail", e.hasTrail());
        tag.putBoolean("has_twinkle", e.hasTwinkle());
        return tag;
    }, t -> {
        CompoundTag tag = (CompoundTag) t;
        return new FireworkExplosion(Shape.valueOf(tag.getStringOr("shape", "SMALL_BALL")),
                IntList.of(tag.getIntArray("colors").orElse(new int[0])), IntList.of(tag.getIntArray("fade_colors").orElse(new int[0])),
                tag.getBooleanOr("has_trail", false), tag.getBooleanOr("has_twinkle", false));
    });

    public enum Shape {
        SMALL_BALL, LARGE_BALL, STAR, CREEPER, BURST
    }
}
