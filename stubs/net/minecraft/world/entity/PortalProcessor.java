/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;

/** An entity's stay in a portal: where it entered and how long it has stood there. */
public class PortalProcessor {
    private final BlockPos entryPosition;
    private int portalTime;

    public PortalProcessor(BlockPos entryPosition) {
        this.entryPosition = entryPosition.immutable();
    }

    public BlockPos getEntryPosition() {
        return entryPosition;
    }

    public int getPortalTime() {
        return portalTime;
    }

    public void tick() {
        portalTime++;
    }
}
