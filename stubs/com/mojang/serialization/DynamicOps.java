/* Minecraft stand-in (not part of the mod): DataFixerUpper serialization, only what the mod uses. */
package com.mojang.serialization;

import net.minecraft.nbt.Tag;

/** A data format; the stand-in's codecs write NBT tags, and each format converts from and to them. */
public interface DynamicOps<T> {
    T fromTag(Tag tag);

    Tag toTag(T value);
}
