/*
 * Lets a villager shoot at its `ATTACK_TARGET` while `GunCompatibility` reports a hand holding a
 * gun. Each tick goes through a single `readyAt` timer: a reload is run when ammo is empty, and a
 * shot is taken only within 32 blocks with a clear line to the target. Firing pushes `readyAt`
 * forward by the weapon's delay. `start` ticks at once, so the first shot needs no wait.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.GunCompatibility;
import com.google.common.collect.ImmutableMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class GunAttackTask extends Behavior<VillagerEntityMCA> {
    /**
     * Game time before which the villager neither reloads nor fires.
     */
    private long readyAt;
    /**
     * Set when ammo runs out; the next ready tick tries `GunCompatibility.reload`.
     */
    private boolean reloading;
    /**
     * Tracked by reference to notice when the held stack changes.
     */
    private ItemStack weapon = ItemStack.EMPTY;

    public GunAttackTask() {
        super(ImmutableMap.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT));
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel world, VillagerEntityMCA person) {
        return GunCompatibility.hand(person) != null;
    }

    @Override
    protected boolean canStillUse(ServerLevel world, VillagerEntityMCA person, long time) {
        return GunCompatibility.hand(person) != null && person.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET);
    }

    @Override
    protected void start(ServerLevel world, VillagerEntityMCA person, long time) {
        tick(world, person, time);
    }

    @Override
    protected void tick(ServerLevel world, VillagerEntityMCA person, long time) {
        InteractionHand hand = GunCompatibility.hand(person);
        LivingEntity target = person.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (hand == null || target == null || target == person || !target.isAlive() || !person.canAttack(target)) {
            return;
        }
        ItemStack stack = person.getItemInHand(hand);
        // A different stack instance clears the pending reload and makes the new weapon ready
        // right away.
        if (weapon != stack) {
            weapon = stack;
            reloading = false;
            readyAt = time;
        }
        if (person.isUsingCombatShield() || time < readyAt) {
            return;
        }
        if (reloading) {
            // A failed reload keeps `reloading` set and retries after 100 ticks.
            if (!GunCompatibility.reload(stack)) {
                readyAt = time + 100;
                return;
            }
            reloading = false;
        }
        if (GunCompatibility.ammo(stack) <= 0) {
            reloading = true;
            // Waits the weapon's `totalReloadTime` stat, 40 ticks by default, before reloading.
            readyAt = time + GunCompatibility.stat(stack, "totalReloadTime", 40);
            return;
        }
        // 1024 is 32 squared, so the range is 32 blocks.
        if (person.distanceToSqr(target) > 1024 || !person.hasLineOfSight(target)) {
            return;
        }
        Vec3 start = person.getEyePosition();
        Vec3 end = target.getEyePosition();
        // Searches the eye-to-eye segment, inside the shooter's box stretched along it and grown
        // by 1, for the first living entity other than the shooter.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(person, start, end,
                person.getBoundingBox().expandTowards(end.subtract(start)).inflate(1.0),
                entity -> entity instanceof LivingEntity && entity != person && entity.isAlive(), 1024.0);
        // Holds fire when someone else stands in the line; no hit at all still allows the shot.
        if (hit != null && hit.getEntity() != target) {
            return;
        }
        person.getLookControl().setLookAt(target, 90.0F, 90.0F);
        // A successful shot waits `fireDelay`, 10 ticks by default, while a failed shot waits 100.
        if (GunCompatibility.fire(person, stack, target)) {
            readyAt = time + GunCompatibility.stat(stack, "fireDelay", 10);
        } else {
            readyAt = time + 100;
        }
    }
}
