/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag fromTag(Tag tag) {
        return tag;
    }

    @Override
    public Tag toTag(Tag value) {
        return value;
    }
}
