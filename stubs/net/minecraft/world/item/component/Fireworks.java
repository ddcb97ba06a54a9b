/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** A rocket's flight duration and explosions. */
public record Fireworks(int flightDuration, List<FireworkExplosion> explosions) {
    public static final Codec<Fireworks> CODEC = Codec.of(f -> {
        CompoundTag tag = new CompoundTag();
        tag.putByte("flight_duration", (byte) f.flightDuration());
        tag.put("explosions", FireworkExplosion.CODEC.listOf().encode(f.explosions()));
        return tag;
    }, t -> {
        CompoundTag tag = (CompoundTag) t;
        // A missing duration gives 1 here; Minecraft's default is 0.
        return new Fireworks(tag.getByte("flight_duration").orElse((byte) 1),
                FireworkExplosion.CODEC.listOf().decode(tag.getList("explosions").orElse(new ListTag())));
    });
}
