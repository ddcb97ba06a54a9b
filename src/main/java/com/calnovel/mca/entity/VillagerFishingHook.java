/*
 * Runs a villager's fishing bobber on the server. cast stores the owner's entity id in synced data
 * and sets a start point just below the owner's eyes and an end point at the target. Each server
 * tick then carries the hook along an arc from start to end over 15 ticks, after which it bobs in
 * place. After reel, tick stops moving it, so callers can place it themselves with followFish. The
 * hook removes itself when its owner is missing, dead or more than 24 blocks away, after 600
 * ticks, or when no cast points were set.
 */
package com.calnovel.mca.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class VillagerFishingHook extends Entity {
    /** Entity id of the owning villager; -1 means none. */
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(VillagerFishingHook.class, EntityDataSerializers.INT);

    private Vec3 castStart;
    private Vec3 castEnd;
    private boolean reeling;

    public VillagerFishingHook(EntityType<? extends VillagerFishingHook> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
    }

    public VillagerEntityMCA getOwner() {
        // Looks the id up in the current level; the default -1 or an entity that is not a
        // VillagerEntityMCA yields null.
        return level().getEntity(entityData.get(OWNER)) instanceof VillagerEntityMCA villager ? villager : null;
    }

    public void cast(VillagerEntityMCA owner, Vec3 target) {
        entityData.set(OWNER, owner.getId());
        castStart = owner.getEyePosition().add(0, -0.35, 0);
        castEnd = target;
        setPos(castStart);
    }

    public void reel() { reeling = true; }

    /**
     * Matches the 15-tick flight in tick, where progress reaches 1 at tickCount 15.
     */
    public boolean hasLanded() { return tickCount >= 15; }

    public void followFish(Entity fish) {
        setPos(fish.position().add(0, fish.getBbHeight() * 0.5, 0));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        VillagerEntityMCA owner = getOwner();
        if (owner == null || !owner.isAlive() || owner.distanceToSqr(this) > 24 * 24 || tickCount > 600) {
            discard();
            return;
        }
        // The cast points are not saved, so a hook loaded from disk, or one spawned without cast,
        // is removed here.
        if (castStart == null || castEnd == null) { discard(); return; }
        if (!reeling) {
            // For example, at tick 7.5 progress is 0.5 and the arc peaks at sin(π/2) × 0.7 = 0.7
            // above the straight line; at tick 15 the arc is back to about 0 and the bob of ±0.035
            // starts.
            double progress = Math.min(1, tickCount / 15D);
            Vec3 position = castStart.lerp(castEnd, progress);
            double arc = Math.sin(progress * Math.PI) * 0.7;
            double bob = progress == 1 ? Math.sin(tickCount * 0.2) * 0.035 : 0;
            setPos(position.add(0, arc + bob, 0));
        }
    }

    @Override protected void readAdditionalSaveData(ValueInput valueInput) {}
    @Override protected void addAdditionalSaveData(ValueOutput valueOutput) {}
    /**
     * Returning false makes the hook ignore every source of damage.
     */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
}
