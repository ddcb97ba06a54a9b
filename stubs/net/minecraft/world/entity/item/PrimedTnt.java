/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Lit TNT: the fuse counts down, then it clears the blocks around it and hurts who stands near. */
public class PrimedTnt extends Entity {
    private int fuse = 80;
    private LivingEntity owner;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
        this(EntityType.TNT, level);
        setPos(x, y, z);
        this.owner = owner;
    }

    public int getFuse() {
        return fuse;
    }

    public void setFuse(int fuse) {
        this.fuse = fuse;
    }

    public LivingEntity getOwner() {
        return owner;
    }

    @Override
    public void tick() {
        super.tick();
        if (--fuse <= 0) {
            discard();
            if (level() instanceof ServerLevel server) {
                explode(server);
            }
        }
    }

    /** Power 4: blocks within 2 become air (bedrock stays), living entities within 4 take up to 16 damage. */
    private void explode(ServerLevel level) {
        BlockPos center = blockPosition();
        // Unlike Minecraft's explosion, cleared blocks drop nothing and no entity is knocked back.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-2, -2, -2), center.offset(2, 2, 2))) {
            if (pos.distSqr(center) <= 4.5 && !level.getBlockState(pos).is(Blocks.BEDROCK)) {
                level.setBlock(pos.immutable(), Blocks.AIR.defaultBlockState(), 3);
            }
        }
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4.0))) {
            double distance = Math.sqrt(living.distanceToSqr(this));
            if (distance < 4.0) {
                living.hurtServer(level, level.damageSources().explosion(this, owner), (float) (16.0 * (1.0 - distance / 4.0)) + 1.0f);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Unlike Minecraft, the owner is not saved.
        output.putInt("fuse", fuse);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        fuse = input.getIntOr("fuse", 80);
    }
}
