/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public final class TagValueOutput implements ValueOutput {
    private final CompoundTag tag;
    /** Registry ops with a context; without one, registry-backed data cannot be written. */
    private final DynamicOps<Tag> ops;

    private TagValueOutput(CompoundTag tag, DynamicOps<Tag> ops) {
        this.tag = tag;
        this.ops = ops;
    }

    /**
     * Both factories ignore the reporter, so a value that store cannot encode is never reported.
     * Minecraft's TagValueOutput reports such failures to its reporter.
     */
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider provider) {
        return new TagValueOutput(new CompoundTag(), provider.createSerializationContext(NbtOps.INSTANCE));
    }

    public static TagValueOutput createWithoutContext(ProblemReporter reporter) {
        return new TagValueOutput(new CompoundTag(), NbtOps.INSTANCE);
    }

    public CompoundTag buildResult() {
        return tag;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        tag.putBoolean(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        tag.putLong(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        tag.putFloat(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        tag.putDouble(key, value);
    }

    @Override
    public void putString(String key, String value) {
        tag.putString(key, value);
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        tag.store(key, codec, ops, value);
    }

    @Override
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        tag.put(key, child);
        return new TagValueOutput(child, ops);
    }

    @Override
    public void discard(String key) {
        tag.remove(key);
    }
}
