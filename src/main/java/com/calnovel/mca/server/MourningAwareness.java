/*
 * Decides when a villager learns of a death and ends mourning behaviour while the villager cannot
 * see. A death noticed while the villager is asleep, blind or dead is stored in the unseen-deaths
 * tag under the victim's UUID string. Later, knows clears that entry, lowers mood by 5 and starts
 * grieving once the grave comes into view. tick runs on the server side, records any current
 * mourning victim as missed, and clears every mourning memory.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.ActivitiesMCA;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class MourningAwareness
{
    private MourningAwareness() {}

    public static boolean canSee(VillagerEntityMCA person)
    {
        return person.isAlive() && !person.isSleeping() && !person.hasEffect(MobEffects.BLINDNESS);
    }

    public static void miss(VillagerEntityMCA person, UUID victim)
    {
        // A villager never records its own death as missed.
        if (!person.getUUID().equals(victim)) person.getUnseenDeaths().putBoolean(victim.toString(), true);
    }

    public static boolean visibleGrave(VillagerEntityMCA person, BlockPos grave)
    {
        // 1024 is 32 squared, so graves more than 32 blocks away are never visible.
        if (!canSee(person) || person.distanceToSqr(Vec3.atCenterOf(grave)) > 1024) return false;
        Vec3 target = Vec3.atCenterOf(grave).add(0, 0.3, 0);
        // The ray stops at block colliders and ignores fluids; the grave counts as visible if
        // nothing is hit or the first block hit is the grave itself.
        BlockHitResult hit = person.level().clip(new ClipContext(
            person.getEyePosition(), target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, person));
        return hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(grave);
    }

    public static boolean knows(VillagerEntityMCA person, BlockPos grave, UUID victim)
    {
        if (!canSee(person)) return false;
        if (!person.getUnseenDeaths().contains(victim.toString()))
        {
            // For a death that was not missed, knowing needs only that the villager is mourning
            // this victim now or can see the grave; mood is not changed here.
            boolean witnessed = person.getBrain().getMemoryInternal(MemoryModuleTypeMCA.MOURNING_PERSON)
                .filter(victim::equals).isPresent();
            return witnessed || visibleGrave(person, grave);
        }
        // A missed death is learned only by seeing the grave, and removing the entry makes the
        // mood penalty and grieving apply once.
        if (!visibleGrave(person, grave)) return false;
        person.getUnseenDeaths().remove(victim.toString());
        person.getVillagerBrain().modifyMoodValue(-5);
        person.getVillagerBrain().setGrieving();
        return true;
    }

    public static void tick(VillagerEntityMCA person)
    {
        if (!person.level().isClientSide() && !canSee(person))
        {
            // The victim currently mourned is marked as missed before the mourning memories are
            // erased, so it can be learned again later at the grave.
            person.getBrain().getMemoryInternal(MemoryModuleTypeMCA.MOURNING_PERSON)
                .ifPresent(victim -> miss(person, victim));
            if (person.getBrain().isActive(ActivitiesMCA.GRIEVE))
            {
                person.getNavigation().stop();
                person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
                person.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
                person.getBrain().setActiveActivityIfPossible(Activity.IDLE);
            }
            person.getBrain().eraseMemory(MemoryModuleTypeMCA.MOURNING_SITE);
            person.getBrain().eraseMemory(MemoryModuleTypeMCA.MOURNING_POSITION);
            person.getBrain().eraseMemory(MemoryModuleTypeMCA.MOURNING_PERSON);
        }
    }
}
