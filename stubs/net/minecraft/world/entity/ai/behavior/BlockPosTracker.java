/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class BlockPosTracker implements PositionTracker {
    private final BlockPos pos;

    public BlockPosTracker(BlockPos pos) {
        this.pos = pos.immutable();
    }

    public BlockPosTracker(Vec3 pos) {
        this(BlockPos.containing(pos));
    }

    @Override
    public Vec3 currentPosition() {
        return Vec3.atCenterOf(pos);
    }

    @Override
    public BlockPos currentBlockPosition() {
        return pos;
    }

    @Override
    public boolean isVisibleBy(LivingEntity entity) {
        return true;
    }
}
