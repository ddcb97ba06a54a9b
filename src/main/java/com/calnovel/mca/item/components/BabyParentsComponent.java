package com.calnovel.mca.item.components;

import com.mojang.serialization.Codec;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * The parents of a baby item, kept on the stack so that harm done to the baby can be traced back
 * to its family.
 */
public record BabyParentsComponent(UUID mother, UUID father) {
    public static final Codec<BabyParentsComponent> CODEC = Codec.of(parents -> {
        CompoundTag tag = new CompoundTag();
        tag.putString("mother", parents.mother().toString());
        tag.putString("father", parents.father().toString());
        return tag;
    }, tag -> new BabyParentsComponent(UUID.fromString(((CompoundTag) tag).getStringOr("mother", "")),
            UUID.fromString(((CompoundTag) tag).getStringOr("father", ""))));
}
