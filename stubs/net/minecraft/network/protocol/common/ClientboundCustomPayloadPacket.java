/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Carries a payload to a client. */
public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<Object> {
}
