/* Stand-in of the fire_extinguisher mod (not part of the mod): only what the mod reaches of it. */
package de.markusbordihn.fireextinguisher.utils;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public final class FireDetection {
    private FireDetection() {
    }

    /** Puts out every fire in the box of the given radii around the position; returns how many. */
    public static int extinguishWithin(Level level, BlockPos center, int rx, int ry, int rz) {
        int count = 0;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-rx, -ry, -rz), center.offset(rx, ry, rz))) {
            if (level.getBlockState(pos).is(BlockTags.FIRE)) {
                level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                count++;
            }
        }
        return count;
    }
}
