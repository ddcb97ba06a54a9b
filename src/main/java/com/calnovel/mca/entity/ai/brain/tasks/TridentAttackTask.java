/*
 * Makes a villager with an attack target charge and throw a trident. Starting needs an
 * ATTACK_TARGET memory and a trident in the hand RangedWeaponHelper reports. tick then holds use
 * for at least 20 ticks and releases into performRangedAttack. readyAt spaces throws 40 ticks
 * apart. A charge in progress is cancelled when cooling down, beyond 15 blocks, out of sight, or
 * when the task stops.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.RangedWeaponHelper;
import com.google.common.collect.ImmutableMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.Items;

public final class TridentAttackTask extends Behavior<VillagerEntityMCA> {
    /**
     * Game time of the earliest next charge, set 40 ticks after each throw.
     */
    private long readyAt;

    public TridentAttackTask() {
        // Runs for at most 1200 ticks while an attack target is present.
        super(ImmutableMap.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT), 1200);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel world, VillagerEntityMCA person) {
        // A null hand means no ranged weapon is held; the null check guards the second lookup.
        return RangedWeaponHelper.getWeaponHoldingHand(person) != null && person.getItemInHand(RangedWeaponHelper.getWeaponHoldingHand(person)).is(Items.TRIDENT);
    }

    @Override
    protected boolean canStillUse(ServerLevel world, VillagerEntityMCA person, long time) {
        return this.checkExtraStartConditions(world, person) && person.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET);
    }

    @Override
    protected void tick(ServerLevel world, VillagerEntityMCA person, long time) {
        LivingEntity target = person.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET).orElse(null);
        // tick asks getTridentHoldingHand, a different helper from the start check, and does
        // nothing if it finds no hand.
        InteractionHand hand = RangedWeaponHelper.getTridentHoldingHand(person);
        if (hand == null || !RangedWeaponHelper.isValidAttackTarget(person, target)) return;
        // While the shield is used, the trident charge is neither advanced nor cancelled.
        if (person.isUsingCombatShield()) return;
        // 225 is 15 blocks squared.
        if (time < this.readyAt || person.distanceToSqr(target) > 225
                || !person.hasLineOfSight(target)) {
            if (person.isUsingItem() && person.getUseItem().is(Items.TRIDENT)) person.stopUsingItem();
            return;
        }
        person.getLookControl().setLookAt(target, 30f, 30f);
        if (!person.isUsingItem()) {
            // Example: charging starts at tick T, the throw happens at T+20 or later, and readyAt
            // then blocks the next charge for 40 ticks.
            person.startUsingItem(hand);
        } else if (person.getUseItem().is(Items.TRIDENT) && person.getTicksUsingItem() >= 20) {
            person.stopUsingItem();
            person.performRangedAttack(target, 1f);
            this.readyAt = time + 40;
        }
    }

    @Override
    protected void stop(ServerLevel world, VillagerEntityMCA person, long time) {
        // Only a trident use is cancelled, so other items in use are left alone.
        if (person.isUsingItem() && person.getUseItem().is(Items.TRIDENT)) person.stopUsingItem();
    }
}
