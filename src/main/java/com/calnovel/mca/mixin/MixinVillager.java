/*
 * Keeps the spawn reason from finalizeSpawn in a per-villager field and exposes it through
 * IVillagerEntity. On each server-side tick, the villager is also offered to the shared
 * SpawnQueue. The field is never saved and has no setter, so a villager that did not pass through
 * finalizeSpawn in this session reports null.
 */
package com.calnovel.mca.mixin;

import com.calnovel.mca.ducks.IVillagerEntity;
import com.calnovel.mca.server.SpawnQueue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.ServerLevelAccessor;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Remembers how a vanilla villager came to be, and queues it to become one of the mod's people.
 */
@Mixin(Villager.class)
public abstract class MixinVillager implements IVillagerEntity {
    /**
     * Null until finalizeSpawn runs on this villager.
     */
    @Unique
    private EntitySpawnReason mca$spawnReason;

    /**
     * HEAD stores the reason before the vanilla spawn setup runs.
     */
    @Inject(method = "finalizeSpawn", at = @At("HEAD"))
    private void mca$rememberSpawnReason(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData data, CallbackInfoReturnable<SpawnGroupData> cir) {
        mca$spawnReason = reason;
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void mca$queueReplacement(CallbackInfo ci) {
        Villager villager = (Villager) (Object) this;
        // Client-side villagers are skipped; only server levels queue.
        if (villager.level() instanceof ServerLevel) {
            // This runs on every tick, so the same villager is offered to the queue again each
            // tick.
            SpawnQueue.getInstance().add(villager);
        }
    }

    @Override
    public EntitySpawnReason mca$getSpawnReason() {
        return mca$spawnReason;
    }

    @Override
    public boolean mca$isVillageSpawn() {
        // True only for STRUCTURE; a null reason gives false.
        return mca$spawnReason == EntitySpawnReason.STRUCTURE;
    }
}
