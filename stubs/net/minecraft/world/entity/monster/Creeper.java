/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Walks to its target, swells for 30 ticks when within 3 blocks (or when ignited), then explodes. */
public class Creeper extends Monster {
    private static final int MAX_SWELL = 30;
    private int oldSwell;
    private int swell;
    private boolean ignited;
    private boolean powered;
    private int explosionRadius = 3;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        // Only this player-target goal is registered; the real Creeper also adds swell, melee,
        // wander and cat-avoiding goals, which this stub replaces with the hand-written walking in
        // tick.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public boolean isIgnited() {
        return ignited;
    }

    public void ignite() {
        ignited = true;
    }

    public boolean isPowered() {
        return powered;
    }

    public void setPowered(boolean powered) {
        this.powered = powered;
    }

    /** The swell between 0 and 1, between the last and this tick. */
    public float getSwelling(float partialTick) {
        return (oldSwell + (swell - oldSwell) * partialTick) / (MAX_SWELL - 2);
    }

    @Override
    public void tick() {
        if (isAlive()) {
            oldSwell = swell;
            LivingEntity target = getTarget();
            boolean close = target != null && target.isAlive() && distanceToSqr(target) < 9.0 && hasLineOfSight(target);
            if (!close && target != null) {
                getNavigation().moveTo(target, 1.0);
            } else if (close) {
                getNavigation().stop();
            }
            swell = Math.max(0, swell + (close || ignited ? 1 : -1));
            if (swell >= MAX_SWELL && level() instanceof ServerLevel server) {
                explode(server);
                return;
            }
        }
        super.tick();
    }

    /** Clears blocks within the radius (a powered creeper doubles it) and hurts living entities within twice that. */
    private void explode(ServerLevel level) {
        int radius = explosionRadius * (powered ? 2 : 1);
        BlockPos center = blockPosition();
        // Blocks in the sphere are removed outright, sparing only bedrock and dropping nothing;
        // the real Creeper calls the level's explosion, which respects blast resistance.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius))) {
            if (pos.distSqr(center) <= radius * radius * 0.5 && !level.getBlockState(pos).is(Blocks.BEDROCK)) {
                level.setBlock(pos.immutable(), Blocks.AIR.defaultBlockState(), 3);
            }
        }
        double reach = radius * 2.0;
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(reach), e -> e != this)) {
            double distance = Math.sqrt(living.distanceToSqr(this));
            if (distance < reach) {
                living.hurtServer(level, level.damageSources().explosion(this, this), (float) (4.0 * reach * (1.0 - distance / reach)) + 1.0f);
            }
        }
        discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("powered", powered);
        output.putBoolean("ignited", ignited);
        // The fuse length is not saved in this stub; the real Creeper also writes it as Fuse.
        output.putInt("ExplosionRadius", explosionRadius);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        powered = input.getBooleanOr("powered", false);
        ignited = input.getBooleanOr("ignited", false);
        explosionRadius = input.getIntOr("ExplosionRadius", 3);
    }
}
