/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;

/** The enchantments on an item and their levels, saved as a map of enchantment id to level (registry ops only). */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    public static final Codec<ItemEnchantments> CODEC = Codec.of(e -> {
        if (!e.isEmpty()) RegistryOps.requireRegistries("Enchantments");
        CompoundTag tag = new CompoundTag();
        e.levels.forEach((k, v) -> tag.putInt(Enchantments.registry().getKey(k.value()).toString(), v));
        return tag;
    }, t -> {
        CompoundTag tag = (CompoundTag) t;
        if (!tag.isEmpty()) RegistryOps.requireRegistries("Enchantments");
        Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();
        for (String key : tag.keySet()) {
            Holder<Enchantment> holder = Enchantments.registry().get(Identifier.parse(key))
                    .orElseThrow(() -> new IllegalStateException("Unknown enchantment " + key));
            // Levels are kept as stored, a missing number becoming 1, with no range check;
            // Minecraft's codec accepts only levels 1 to 255.
            levels.put(holder, tag.getIntOr(key, 1));
        }
        return new ItemEnchantments(levels);
    });

    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        for (var entry : levels.entrySet()) {
            if (entry.getKey().value() == enchantment.value()) return entry.getValue();
        }
        return 0;
    }

    public Set<Holder<Enchantment>> keySet() {
        return levels.keySet();
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    /** A copy with the enchantment set to the level (0 or less removes it). */
    public ItemEnchantments with(Holder<Enchantment> enchantment, int level) {
        Map<Holder<Enchantment>, Integer> copy = new LinkedHashMap<>();
        levels.forEach((k, v) -> {
            if (k.value() != enchantment.value()) copy.put(k, v);
        });
        if (level > 0) copy.put(enchantment, level);
        return new ItemEnchantments(copy);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && levels.equals(other.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments" + levels;
    }
}
