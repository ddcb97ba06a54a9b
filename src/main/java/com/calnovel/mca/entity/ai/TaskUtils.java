package com.calnovel.mca.entity.ai;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** Block searches for villager tasks. */
public final class TaskUtils {
    private TaskUtils() {
    }

    /**
     * Every position within the box (horizontal radius around x and z, vertical radius around y)
     * whose block state matches; positions are immutable, in scan order.
     */
    public static Collection<BlockPos> getNearbyBlocks(BlockPos origin, ServerLevel world, Predicate<BlockState> filter, int horizontalRadius, int verticalRadius) {
        List<BlockPos> found = new ArrayList<>();
        // The box is inclusive at both ends: radii 2 and 1 cover 5 by 3 by 5, which is 75 blocks.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-horizontalRadius, -verticalRadius, -horizontalRadius),
                origin.offset(horizontalRadius, verticalRadius, horizontalRadius))) {
            if (filter.test(world.getBlockState(pos))) {
                // betweenClosed reuses one mutable position, so each match is copied before it is
                // kept.
                found.add(pos.immutable());
            }
        }
        return found;
    }
}
