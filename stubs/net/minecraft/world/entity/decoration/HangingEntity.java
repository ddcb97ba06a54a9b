/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** An entity hung on a block face (painting, item frame). */
public abstract class HangingEntity extends Entity {
    protected BlockPos pos = BlockPos.ZERO;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public BlockPos getPos() {
        return pos;
    }
}
