/*
 * Record pairing a set of blocked positions with a building and a village.
 */
package com.calnovel.mca.server.world.data;

import java.util.Set;

import net.minecraft.core.BlockPos;

public record BuildingBlockedResult(Set<BlockPos> blocked,
                                    Building existingBuilding,
                                    Village village) {
}
