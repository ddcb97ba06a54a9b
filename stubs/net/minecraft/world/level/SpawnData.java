/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.random.WeightedList;

/** What a spawner makes: the entity's saved data (with its "id"), and optional light rules and equipment. */
public record SpawnData(CompoundTag entityToSpawn, Optional<SpawnData.CustomSpawnRules> customSpawnRules, Optional<CompoundTag> equipment) {
    public static final Codec<SpawnData> CODEC = Codec.of(data -> {
        CompoundTag tag = new CompoundTag();
        tag.put("entity", data.entityToSpawn().copy());
        data.customSpawnRules().ifPresent(rules -> {
            CompoundTag light = new CompoundTag();
            // Only one block light minimum and maximum are kept here, while Minecraft's spawn
            // rules hold separate ranges for block light and sky light.
            light.putInt("block_light_min", rules.minBlockLight());
            light.putInt("block_light_max", rules.maxBlockLight());
            tag.put("custom_spawn_rules", light);
        });
        // Equipment stays raw saved data here, where Minecraft stores an equipment table.
        data.equipment().ifPresent(equipment -> tag.put("equipment", equipment.copy()));
        return tag;
    }, t -> {
        CompoundTag tag = (CompoundTag) t;
        Optional<CustomSpawnRules> rules = tag.getCompound("custom_spawn_rules")
                .map(light -> new CustomSpawnRules(light.getIntOr("block_light_min", 0), light.getIntOr("block_light_max", 15)));
        return new SpawnData(tag.getCompoundOrEmpty("entity").copy(), rules, tag.getCompound("equipment"));
    });

    /** Weighted entries as a list of {data, weight}. */
    public static final Codec<WeightedList<SpawnData>> LIST_CODEC = Codec.of(list -> {
        ListTag out = new ListTag();
        for (WeightedList.Weighted<SpawnData> entry : list.unwrap()) {
            CompoundTag tag = new CompoundTag();
            tag.put("data", CODEC.encode(entry.value()));
            tag.putInt("weight", entry.weight());
            out.add(tag);
        }
        return out;
    }, t -> {
        List<WeightedList.Weighted<SpawnData>> entries = new ArrayList<>();
        for (Tag element : (ListTag) t) {
            CompoundTag tag = (CompoundTag) element;
            entries.add(new WeightedList.Weighted<>(CODEC.decode(tag.getCompoundOrEmpty("data")), tag.getIntOr("weight", 1)));
        }
        return WeightedList.of(entries);
    });

    public SpawnData() {
        this(new CompoundTag(), Optional.empty(), Optional.empty());
    }

    public CompoundTag getEntityToSpawn() {
        return entityToSpawn;
    }

    /** The block light range a spawn needs. */
    public record CustomSpawnRules(int minBlockLight, int maxBlockLight) {
    }
}
