/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Tells a client an entity's motion, taken when the packet is made. */
public record ClientboundSetEntityMotionPacket(int id, Vec3 movement) implements Packet<Object> {
    public ClientboundSetEntityMotionPacket(Entity entity) {
        this(entity.getId(), entity.getDeltaMovement());
    }
}
