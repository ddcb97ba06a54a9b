/*
 * Rules for whether hostile or neutral mobs may go after villagers, and for angering piglins.
 * Endermen and zombified piglins attack only once provoked. Adult piglins attack unless the
 * villager wears armor that PiglinAi treats as safe, and they attack anyway once provoked. Baby
 * piglins never attack, and any other mob may. Mining a piglin-guarded block angers nearby adult
 * piglins that are not residents.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.util.McaRegistryCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinAi;
import net.minecraft.world.level.block.state.BlockState;

public final class NeutralMobRules
{
    private NeutralMobRules() {}

    public static boolean passiveUntilProvoked(LivingEntity mob)
    {
        return mob.is(McaRegistryCompat.entityType("enderman"))
            || mob.is(McaRegistryCompat.entityType("zombified_piglin"));
    }

    public static boolean wearingGold(LivingEntity person)
    {
        return PiglinAi.isWearingSafeArmor(person);
    }

    public static boolean provokedBy(Mob mob, LivingEntity person)
    {
        var anger = mob.getBrain().getMemoryInternal(MemoryModuleType.ANGRY_AT);
        // Provoked means the person hurt the mob within the last 600 ticks (30 seconds) or the
        // mob's ANGRY_AT memory holds the person's UUID. getMemoryInternal returns null when the
        // brain has no such memory module, hence the null check.
        return mob.getLastHurtByMob() == person && mob.tickCount - mob.getLastHurtByMobTimestamp() <= 600
            || anger != null && anger.filter(person.getUUID()::equals).isPresent();
    }

    public static boolean mayHuntVillager(Mob mob, LivingEntity person)
    {
        if (passiveUntilProvoked(mob)) return provokedBy(mob, person);
        if (mob instanceof Piglin piglin)
        {
            return !piglin.isBaby() && (!wearingGold(person) || provokedBy(mob, person));
        }
        return true;
    }

    public static boolean threatensVillager(LivingEntity entity)
    {
        if (entity instanceof Mob mob)
        {
            LivingEntity target = mob.getTarget();
            if (target == null)
            {
                // Brain-driven mobs may hold their target only in ATTACK_TARGET memory, so that is
                // the fallback when getTarget is null.
                var rememberedTarget = mob.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET);
                if (rememberedTarget != null) target = rememberedTarget.orElse(null);
            }
            return target instanceof VillagerEntityMCA && target.isAlive();
        }
        return false;
    }

    public static void onBlockMined(ServerLevel world, VillagerEntityMCA miner, BlockPos pos, BlockState state)
    {
        if (!state.is(BlockTags.GUARDED_BY_PIGLINS)) return;
        // The box is inflated by 16, and the 256 check (16 squared) narrows it to a sphere. A
        // piglin also needs line of sight to the miner, must be alive and adult, and must not be a
        // resident.
        for (Piglin piglin : world.getEntitiesOfClass(Piglin.class, miner.getBoundingBox().inflate(16),
            nearby -> !OverworldPiglins.resident(nearby) && nearby.isAlive() && !nearby.isBaby()
                && nearby.hasLineOfSight(miner) && nearby.distanceToSqr(miner) <= 256))
        {
            piglin.getBrain().eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
            // Anger lasts 600 ticks, and the target is set in both the brain memory and the mob
            // itself.
            piglin.getBrain().setMemoryWithExpiry(MemoryModuleType.ANGRY_AT, miner.getUUID(), 600);
            piglin.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, miner);
            piglin.setTarget(miner);
        }
    }
}
