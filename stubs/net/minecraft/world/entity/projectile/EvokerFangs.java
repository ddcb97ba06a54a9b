/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Fangs that snap up after their warmup, biting (6 magic damage) every living entity in them but their owner, then vanish. */
public class EvokerFangs extends Entity {
    private int warmupDelayTicks;
    private boolean sentSpikeEvent;
    private int lifeTicks = 22;
    private LivingEntity owner;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) {
        super(type, level);
    }

    public EvokerFangs(Level level, double x, double y, double z, float yRot, int warmupDelay, LivingEntity owner) {
        this(EntityType.EVOKER_FANGS, level);
        warmupDelayTicks = warmupDelay;
        this.owner = owner;
        setYRot(yRot * (180.0f / (float) Math.PI));
        setPos(x, y, z);
    }

    public LivingEntity getOwner() {
        return owner;
    }

    @Override
    public void tick() {
        baseTick();
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        if (--warmupDelayTicks < 0) {
            if (warmupDelayTicks == -8) {
                for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.2, 0.0, 0.2))) {
                    dealDamageTo(level, target);
                }
            }
            if (!sentSpikeEvent) {
                level.broadcastEntityEvent(this, (byte) 4);
                sentSpikeEvent = true;
            }
            if (--lifeTicks < 0) {
                discard();
            }
        }
    }

    private void dealDamageTo(ServerLevel level, LivingEntity target) {
        if (target.isAlive() && !target.isInvulnerable() && target != owner && (owner == null || !owner.isAlliedTo(target))) {
            // With no owner this stub still uses indirect magic damage, unlike Minecraft, which
            // uses plain magic damage in that case.
            target.hurtServer(level, level.damageSources().indirectMagic(this, owner), 6.0f);
        }
    }
}
