/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DeathProtection;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.JukeboxPlayable;
import net.minecraft.world.item.component.OminousBottleAmplifier;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.Equippable;

/** The item component types; a type with a codec is saved with the stack under its id. */
public final class DataComponents {
    /**
     * Plain Codec.INT here, so negative damage is encoded and decoded; Minecraft's codec for this
     * type accepts only non-negative values.
     */
    public static final DataComponentType<Integer> DAMAGE = register("damage", b -> b.persistent(Codec.INT));
    /**
     * Takes any int; Minecraft's codec accepts only a positive maximum damage.
     */
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", b -> b.persistent(Codec.INT));
    /**
     * Takes any int; Minecraft's codec limits the stack size to 1 through 99.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", b -> b.persistent(Codec.INT));
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", b -> b.persistent(ComponentSerialization.CODEC));
    public static final DataComponentType<Component> ITEM_NAME = register("item_name", b -> b.persistent(ComponentSerialization.CODEC));
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", b -> b.persistent(CustomData.CODEC));
    public static final DataComponentType<DyedItemColor> DYED_COLOR = register("dyed_color", b -> b.persistent(DyedItemColor.CODEC));
    public static final DataComponentType<TypedEntityData<net.minecraft.world.entity.EntityType<?>>> ENTITY_DATA = register("entity_data", b -> b.persistent(TypedEntityData.CODEC));
    public static final DataComponentType<Equippable> EQUIPPABLE = register("equippable", b -> b.persistent(Equippable.CODEC));
    public static final DataComponentType<DeathProtection> DEATH_PROTECTION = register("death_protection", b -> b.persistent(DeathProtection.CODEC));
    public static final DataComponentType<JukeboxPlayable> JUKEBOX_PLAYABLE = register("jukebox_playable", b -> b.persistent(JukeboxPlayable.CODEC));
    public static final DataComponentType<OminousBottleAmplifier> OMINOUS_BOTTLE_AMPLIFIER = register("ominous_bottle_amplifier", b -> b.persistent(OminousBottleAmplifier.CODEC));
    public static final DataComponentType<Fireworks> FIREWORKS = register("fireworks", b -> b.persistent(Fireworks.CODEC));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", b -> b.persistent(ItemEnchantments.CODEC));
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents", b -> b.persistent(PotionContents.CODEC));
    public static final DataComponentType<BlocksAttacks> BLOCKS_ATTACKS = register("blocks_attacks", b -> b.persistent(BlocksAttacks.CODEC));
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = register("written_book_content", b -> b.persistent(WrittenBookContent.CODEC));
    /** Only on the item's prototype: not saved. */
    public static final DataComponentType<net.minecraft.world.item.component.Consumable> CONSUMABLE = register("consumable", b -> b);
    /** Only on the item's prototype: not saved. */
    public static final DataComponentType<Tool> TOOL = register("tool", b -> b);
    /** Only on the item's prototype: not saved. */
    public static final DataComponentType<net.minecraft.world.item.enchantment.Repairable> REPAIRABLE = register("repairable", b -> b);

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String id, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(id), builder.apply(DataComponentType.builder()).build());
    }
}
