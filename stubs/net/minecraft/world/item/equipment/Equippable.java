/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.equipment;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.EquipmentSlot;

/** The equipment slot an item is worn in. */
public record Equippable(EquipmentSlot slot) {
    public static final Codec<Equippable> CODEC = Codec.of(e -> StringTag.valueOf(e.slot().name()),
            tag -> new Equippable(EquipmentSlot.valueOf(((StringTag) tag).value())));
}
