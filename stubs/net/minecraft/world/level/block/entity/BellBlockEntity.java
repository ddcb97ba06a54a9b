/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * A bell's swing after a hit (50 ticks) and its raider sense: the living entities within 48 blocks
 * are noted when it is hit; if a raider is among them within 32 blocks the bell resonates and
 * after 40 ticks the raiders within 48 blocks glow.
 */
public class BellBlockEntity extends BlockEntity {
    public int ticks;
    public boolean shaking;
    public Direction clickDirection;
    private List<LivingEntity> nearbyEntities = List.of();
    private boolean resonating;
    private int resonationTicks;

    public BellBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BELL, pos, state);
    }

    public void onHit(Direction direction) {
        clickDirection = direction;
        if (shaking) {
            ticks = 0;
        } else {
            shaking = true;
        }
        updateEntities();
    }

    public boolean isResonating() {
        return resonating;
    }

    public List<LivingEntity> getNearbyEntities() {
        return nearbyEntities;
    }

    private void updateEntities() {
        if (level != null) {
            // The list is refreshed on every hit here, unlike Minecraft, which refreshes it at
            // most once per 60 game ticks.
            nearbyEntities = level.getEntitiesOfClass(LivingEntity.class, new AABB(worldPosition).inflate(48.0));
        }
    }

    public static void tick(Level level, BlockPos pos, BlockState state, BellBlockEntity bell) {
        if (bell.shaking) {
            bell.ticks++;
        }
        if (bell.ticks >= 50) {
            bell.shaking = false;
            bell.ticks = 0;
        }
        if (bell.ticks >= 5 && bell.resonationTicks == 0 && !bell.resonating && areRaidersNearby(pos, bell.nearbyEntities)) {
            bell.resonating = true;
            // The plain bell sound plays here, unlike Minecraft, which plays its separate resonate
            // sound.
            level.playSound(null, pos, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        if (bell.resonating) {
            if (bell.resonationTicks < 40) {
                bell.resonationTicks++;
            } else {
                // The client gets nothing at the end, unlike Minecraft, which shows particles
                // around the raiders there.
                if (!level.isClientSide()) {
                    makeRaidersGlow(pos, bell.nearbyEntities);
                }
                bell.resonating = false;
                bell.resonationTicks = 0;
            }
        }
    }

    private static boolean areRaidersNearby(BlockPos pos, List<LivingEntity> entities) {
        for (LivingEntity entity : entities) {
            if (entity.isAlive() && !entity.isRemoved() && pos.closerToCenterThan(entity.position(), 32.0) && entity instanceof Raider) {
                return true;
            }
        }
        return false;
    }

    private static void makeRaidersGlow(BlockPos pos, List<LivingEntity> entities) {
        entities.stream().filter(entity -> isRaiderWithinRange(pos, entity))
                .forEach(entity -> entity.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60)));
    }

    private static boolean isRaiderWithinRange(BlockPos pos, LivingEntity entity) {
        return entity.isAlive() && !entity.isRemoved() && pos.closerToCenterThan(entity.position(), 48.0) && entity instanceof Raider;
    }
}
