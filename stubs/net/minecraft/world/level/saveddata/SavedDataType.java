/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** How one kind of saved data is named, created new, and read back from its saved tag. */
public record SavedDataType<T extends SavedData>(String id, Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> reader) {
}
