package com.calnovel.mca.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * One row of a family tree search: the person, their parents' names (empty when unknown) and
 * whether they are on the revival whitelist.
 */
public record FamilyTreeSearchEntry(UUID uuid, String name, String father, String mother, boolean whitelisted) {
    /**
     * The order here is the wire order. STRING_UTF8 cannot carry null, so an unknown parent is
     * sent as an empty string.
     */
    public static final StreamCodec<FriendlyByteBuf, FamilyTreeSearchEntry> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, FamilyTreeSearchEntry::uuid,
            ByteBufCodecs.STRING_UTF8, FamilyTreeSearchEntry::name,
            ByteBufCodecs.STRING_UTF8, FamilyTreeSearchEntry::father,
            ByteBufCodecs.STRING_UTF8, FamilyTreeSearchEntry::mother,
            ByteBufCodecs.BOOL, FamilyTreeSearchEntry::whitelisted,
            FamilyTreeSearchEntry::new);
}
