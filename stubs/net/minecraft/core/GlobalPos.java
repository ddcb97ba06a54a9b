/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.core;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    public static final Codec<GlobalPos> CODEC = Codec.of(p -> {
        CompoundTag tag = new CompoundTag();
        tag.putString("dimension", p.dimension().identifier().toString());
        tag.putIntArray("pos", new int[]{p.pos().getX(), p.pos().getY(), p.pos().getZ()});
        return tag;
    }, t -> {
        CompoundTag tag = (CompoundTag) t;
        // A missing dimension or pos throws here, where Minecraft's codec answers an error result.
        int[] pos = tag.getIntArray("pos").orElseThrow();
        return new GlobalPos(ResourceKey.create(Registries.DIMENSION, Identifier.parse(tag.getString("dimension").orElseThrow())), new BlockPos(pos[0], pos[1], pos[2]));
    });

    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) {
        return new GlobalPos(dimension, pos);
    }

    public boolean isCloseEnough(ResourceKey<Level> otherDimension, BlockPos otherPos, int distance) {
        return dimension.equals(otherDimension) && pos.distManhattan(otherPos) <= distance;
    }
}
