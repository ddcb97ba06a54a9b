/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/** Saved entity data of a known type, carried by an item (spawn eggs) and applied to the entity it makes. */
public final class TypedEntityData<IdType> {
    public static final Codec<TypedEntityData<EntityType<?>>> CODEC = Codec.of(data -> {
        CompoundTag tag = data.copyTagWithoutId();
        tag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(data.type()).toString());
        return tag;
    }, tag -> {
        CompoundTag copy = ((CompoundTag) tag).copy();
        // A missing id gives a pig here; Minecraft's codec fails without one.
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(copy.getStringOr("id", "minecraft:pig")));
        return of(type, copy);
    });

    private final IdType type;
    private final CompoundTag tag;

    private TypedEntityData(IdType type, CompoundTag tag) {
        this.type = type;
        this.tag = tag;
    }

    /** The id key is dropped: the type is kept apart from the data. */
    public static <IdType> TypedEntityData<IdType> of(IdType type, CompoundTag tag) {
        CompoundTag copy = tag.copy();
        copy.remove("id");
        return new TypedEntityData<>(type, copy);
    }

    public IdType type() {
        return type;
    }

    public CompoundTag copyTagWithoutId() {
        return tag.copy();
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    /** Merges the data over the entity's own saved state (its UUID is kept) and loads the result into it. */
    public void loadInto(Entity entity) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, entity.registryAccess());
        entity.saveWithoutId(output);
        CompoundTag merged = output.buildResult();
        var uuid = merged.get("UUID");
        merged.merge(tag.copy());
        if (uuid != null) merged.put("UUID", uuid);
        entity.load(TagValueInput.create(ProblemReporter.DISCARDING, entity.registryAccess(), merged));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TypedEntityData<?> other && type == other.type && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }
}
