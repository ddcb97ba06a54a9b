/* Stand-in of the disccord mod (not part of the mod): only what the mod reaches of it. */
package com.mrbysco.disccord.network.payload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Tells clients to play the linked track at a jukebox; an empty url stops it. */
public record PlayRecordPayload(BlockPos pos, String url) implements CustomPacketPayload {
    public static final Type<PlayRecordPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("disccord", "play_record"));

    @Override
    public Type<PlayRecordPayload> type() {
        return TYPE;
    }
}
