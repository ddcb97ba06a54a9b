package com.calnovel.mca.network.s2c;

import com.calnovel.mca.MCA;
import com.calnovel.mca.network.HandleablePayload;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/**
 * Server-to-client chat line of a speaker: the prefix (usually its name) and the words. The
 * client shows prefix and words in chat; {@code speak} says whether it may also voice them, and
 * the nonce tells repeated sends of one line apart.
 */
public record VillagerMessage(MutableComponent prefix, Component message, UUID speaker, boolean speak, long nonce) implements HandleablePayload {
    public static final CustomPacketPayload.Type<VillagerMessage> TYPE = new CustomPacketPayload.Type<>(MCA.locate("villager_message"));
    public static final StreamCodec<FriendlyByteBuf, VillagerMessage> STREAM_CODEC = StreamCodec.composite(
            ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC.map(Component::copy, c -> c), VillagerMessage::prefix,
            ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC, VillagerMessage::message,
            UUIDUtil.STREAM_CODEC, VillagerMessage::speaker,
            ByteBufCodecs.BOOL, VillagerMessage::speak,
            ByteBufCodecs.LONG, VillagerMessage::nonce,
            VillagerMessage::new);

    /** A spoken line with a fresh nonce. */
    public VillagerMessage(MutableComponent prefix, MutableComponent message, UUID speaker) {
        // A random nonce, so two sends of the same words still differ.
        this(prefix, message, speaker, true, ThreadLocalRandom.current().nextLong());
    }

    @Override
    public CustomPacketPayload.Type<VillagerMessage> type() {
        return TYPE;
    }

    /** The whole chat line: the prefix followed by the words. */
    public Component line() {
        // Appends to a copy, so repeated calls never grow the record's prefix.
        return prefix.copy().append(message);
    }

    @Override
    public void handle(Player player) {
        // false shows the line in chat, not the action bar; speak is not read here.
        player.displayClientMessage(line(), false);
    }
}
