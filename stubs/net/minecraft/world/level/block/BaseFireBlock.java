/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Fire: burns what stands in it. */
public abstract class BaseFireBlock extends Block {
    private final float fireDamage;

    protected BaseFireBlock(Properties properties, float fireDamage) {
        super(properties);
        this.fireDamage = fireDamage;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!entity.isOnFire()) {
            entity.setRemainingFireTicks(160);
        }
    }

    public float getFireDamage() {
        return fireDamage;
    }
}
