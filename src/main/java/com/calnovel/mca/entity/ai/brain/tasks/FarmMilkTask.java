/*
 * Has a farmer villager bring a milk bucket to a nearby villager that needsMilk. If the farmer
 * already carries milk, it walks straight to that villager. Otherwise it first walks to an adult
 * cow, turns one empty bucket into milk, and then retargets the patient. checkExtraStartConditions
 * runs the search and fills patient and cow, which start, tick, canStillUse and stop then share. A
 * null cow means the milking leg is done or was never needed. nextSearch spaces out searches: 100
 * ticks after each search attempt, and 300 ticks after reaching the patient.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Chore;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.util.InventoryUtils;

import java.util.Comparator;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.pathfinder.Path;

public final class FarmMilkTask extends Behavior<VillagerEntityMCA> {
    /**
     * These hold per-run state: set by checkExtraStartConditions and cleared by stop.
     */
    private VillagerEntityMCA patient;
    private Cow cow;
    private WalkTarget approach;
    /**
     * This holds the game time before which no new search is made; it is kept across runs.
     */
    private long nextSearch;

    public FarmMilkTask() {
        // 300 is the run duration in ticks, which bounds how long one trip can take.
        super(Map.of(), 300);
    }

    private static boolean available(VillagerEntityMCA farmer) {
        // The farmer must be an idle adult farmer: no chore, trade, player interaction, item use,
        // panic or attack target, and free to move.
        return farmer.isAlive() && !farmer.isBaby() && !farmer.isSleeping() && !farmer.isKidnapped()
                && !farmer.isTrading() && !farmer.isUsingItem()
                && farmer.getInteractions().getInteractingPlayer().isEmpty()
                && farmer.getVillagerData().profession().is(VillagerProfession.FARMER)
                && farmer.getVillagerBrain().getMoveState() == MoveState.MOVE
                && farmer.getVillagerBrain().getCurrentJob() == Chore.NONE
                && !farmer.getVillagerBrain().isPanicking()
                && !farmer.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET);
    }

    private static int milkSlot(VillagerEntityMCA person) {
        // A negative result means no slot holds the item, as the callers' < 0 checks assume.
        return InventoryUtils.getFirstSlotContainingItem(person.getInventory(), stack -> stack.is(Items.MILK_BUCKET));
    }

    private static int bucketSlot(VillagerEntityMCA person) {
        return InventoryUtils.getFirstSlotContainingItem(person.getInventory(), stack -> stack.is(Items.BUCKET));
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel world, VillagerEntityMCA farmer) {
        if (world.getGameTime() < nextSearch || !available(farmer)) {
            return false;
        }
        // This is set before the checks below, so a search that fails also waits 100 ticks instead
        // of scanning every tick.
        nextSearch = world.getGameTime() + 100L;

        int milk = milkSlot(farmer);
        if (milk < 0 && bucketSlot(farmer) < 0) {
            return false;
        }

        // Only the four closest candidates within 16 blocks are path-checked, which limits
        // pathfinding cost; the first reachable one becomes the patient.
        patient = world.getEntitiesOfClass(VillagerEntityMCA.class, farmer.getBoundingBox().inflate(16.0),
                        other -> other != farmer && needsDelivery(other))
                .stream()
                .sorted(Comparator.comparingDouble(farmer::distanceToSqr))
                .limit(4L)
                .filter(other -> reachable(farmer, other))
                .findFirst()
                .orElse(null);
        if (patient == null) {
            return false;
        }

        // Already carrying milk, no cow needed
        if (milk >= 0) {
            return true;
        }

        // This is the same bounded search, over adult cows, and is only reached when the farmer
        // has an empty bucket but no milk.
        cow = world.getEntitiesOfClass(Cow.class, farmer.getBoundingBox().inflate(16.0),
                        c -> c.isAlive() && !c.isBaby())
                .stream()
                .sorted(Comparator.comparingDouble(farmer::distanceToSqr))
                .limit(4L)
                .filter(c -> reachable(farmer, c))
                .findFirst()
                .orElse(null);
        return cow != null;
    }

    /**
     * A villager qualifies only if it needsMilk, has no milk bucket in its inventory or main hand,
     * and has room to take one.
     */
    private static boolean needsDelivery(VillagerEntityMCA person) {
        return person.isAlive() && !person.isBaby() && !person.isKidnapped() && !person.isHostile()
                && person.needsMilk() && milkSlot(person) < 0
                && !person.getMainHandItem().is(Items.MILK_BUCKET)
                && person.getInventory().canAddItem(new ItemStack(Items.MILK_BUCKET));
    }

    private static boolean reachable(VillagerEntityMCA farmer, LivingEntity target) {
        if (inReach(farmer, target)) {
            return true;
        }
        // The path is built with accuracy 2 and must truly reach the target; a partial path is
        // rejected.
        Path path = farmer.getNavigation().createPath(target, 2);
        return path != null && path.canReach();
    }

    private static boolean inReach(VillagerEntityMCA farmer, LivingEntity target) {
        // 9.0 is a squared distance, so this means within 3 blocks and in line of sight.
        return farmer.distanceToSqr(target) <= 9.0 && farmer.hasLineOfSight(target);
    }

    @Override
    protected boolean canStillUse(ServerLevel world, VillagerEntityMCA farmer, long time) {
        // During the cow leg, the farmer must still have an empty bucket; once cow is cleared, it
        // must still hold milk; in both legs the patient must still need delivery.
        return patient != null && available(farmer) && patient.level() == world
                && needsDelivery(patient)
                && (cow == null ? milkSlot(farmer) >= 0 : cow.isAlive() && cow.level() == world && bucketSlot(farmer) >= 0);
    }

    @Override
    protected void start(ServerLevel world, VillagerEntityMCA farmer, long time) {
        // Speed 0.55 with close-enough distance 2; approach is kept so tick can re-issue it and
        // stop can recognise it.
        approach = new WalkTarget(new EntityTracker(cow == null ? patient : cow, false), 0.55f, 2);
        farmer.getBrain().setMemory(MemoryModuleType.WALK_TARGET, approach);
    }

    @Override
    protected void tick(ServerLevel world, VillagerEntityMCA farmer, long time) {
        LivingEntity target = cow == null ? patient : cow;
        if (!inReach(farmer, target)) {
            // WALK_TARGET is re-set every tick, so if another behaviour overwrites it the farmer
            // still heads for the target.
            farmer.getBrain().setMemory(MemoryModuleType.WALK_TARGET, approach);
            return;
        }

        SimpleContainer inventory = farmer.getInventory();
        if (cow != null) {
            int slot = bucketSlot(farmer);
            ItemStack bucket = inventory.getItem(slot);
            ItemStack milk = new ItemStack(Items.MILK_BUCKET);
            // A lone bucket is swapped in place. With a stack, for example 3 buckets, the milk
            // must fit in another slot before the stack shrinks to 2. If it cannot fit, clearing
            // patient makes canStillUse fail and ends the run.
            if (bucket.getCount() == 1) {
                inventory.setItem(slot, milk);
            } else if (!inventory.canAddItem(milk) || !inventory.addItem(milk).isEmpty()) {
                patient = null;
                return;
            } else {
                bucket.shrink(1);
            }
            cow.playSound(SoundEvents.COW_MILK, 1.0f, 1.0f);
            farmer.swing(farmer.getDominantHand(), SwingAnimation.DEFAULT);
            // Clearing cow switches tick and canStillUse over to the delivery leg.
            cow = null;
            approach = new WalkTarget(new EntityTracker(patient, false), 0.55f, 2);
            farmer.getBrain().setMemory(MemoryModuleType.WALK_TARGET, approach);
            return;
        }

        int slot = milkSlot(farmer);
        // The farmer gives up its milk only if the patient's inventory took the whole bucket;
        // either way the run ends by clearing patient and delaying the next search by 300 ticks.
        if (slot >= 0 && patient.getInventory().addItem(new ItemStack(Items.MILK_BUCKET)).isEmpty()) {
            inventory.removeItem(slot, 1);
            farmer.swing(farmer.getDominantHand(), SwingAnimation.DEFAULT);
        }
        patient = null;
        nextSearch = time + 300L;
    }

    @Override
    protected void stop(ServerLevel world, VillagerEntityMCA farmer, long time) {
        // The walk target is erased only if it is still this behaviour's own object, checked by
        // identity as in the other tasks.
        if (approach != null && farmer.getBrain().getMemoryInternal(MemoryModuleType.WALK_TARGET)
                .orElse(null) == approach) {
            farmer.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            farmer.getNavigation().stop();
        }
        patient = null;
        cow = null;
        approach = null;
    }
}
