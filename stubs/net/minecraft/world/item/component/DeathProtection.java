/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

/** Saves its holder from a lethal hit (a totem). */
public record DeathProtection() {
    /**
     * Holds no death effects, unlike Minecraft's totem.
     */
    public static final DeathProtection TOTEM_OF_UNDYING = new DeathProtection();
    public static final Codec<DeathProtection> CODEC = Codec.of(p -> new CompoundTag(), t -> TOTEM_OF_UNDYING);
}
