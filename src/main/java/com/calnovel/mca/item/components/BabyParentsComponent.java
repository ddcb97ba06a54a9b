package com.calnovel.mca.item.components;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * The parents of a baby item, kept on the stack so that harm done to the baby can be traced back
 * to its family.
 */
public record BabyParentsComponent(UUID mother, UUID father) {
    public static final Codec<BabyParentsComponent> CODEC = CompoundTag.CODEC.comapFlatMap(tag -> {
        try {
            // A missing or malformed id makes UUID.fromString throw, so decoding fails as a whole.
            // It never yields a record with one parent.
            return DataResult.success(new BabyParentsComponent(UUID.fromString(tag.getStringOr("mother", "")),
                    UUID.fromString(tag.getStringOr("father", ""))));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Invalid baby parents: " + e.getMessage());
        }
    }, parents -> {
        CompoundTag tag = new CompoundTag();
        // Both parents are stored as UUID text, the form the decoder reads back.
        tag.putString("mother", parents.mother().toString());
        tag.putString("father", parents.father().toString());
        return tag;
    });
}
