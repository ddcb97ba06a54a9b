/*
 * Lets a cleric give a golden apple to a nearby piglin in worlds where piglins follow village
 * rules. The piglin must lack apple immunity and not be attacking anyone. The start check picks
 * the patient, start builds a walk target that follows it and runs tick once, and tick approaches
 * until in reach, then feeds it. After a feeding attempt tick sets patient to null, which makes
 * canStillUse false so stop runs. stop erases its own walk target and delays the next search by 40
 * ticks.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.brain.VillagerTasksMCA;
import com.calnovel.mca.server.ClericAid;
import com.calnovel.mca.server.FamilyDefense;
import com.calnovel.mca.server.MedicalInsurance;
import com.calnovel.mca.server.OverworldPiglins;
import com.calnovel.mca.util.InventoryUtils;

import java.util.Comparator;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;

public final class ProtectPiglinTask extends Behavior<VillagerEntityMCA> {
    /**
     * Search radius and also the farthest a patient may drift before the run ends.
     */
    private static final int RANGE = 16;

    private Piglin patient;
    private WalkTarget approach;
    private long nextSearch;

    public ProtectPiglinTask() {
        // No memory requirements; a run lasts at most 120 ticks.
        super(Map.of(), 120);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel world, VillagerEntityMCA villager) {
        if (world.getGameTime() < nextSearch) {
            return false;
        }
        // Throttles the entity search to once every 40 ticks, even when the checks below fail.
        nextSearch = world.getGameTime() + 40;
        if (!OverworldPiglins.usesVillageRules(world) || !available(villager) || apple(villager).isEmpty()) {
            return false;
        }
        // Takes the four nearest eligible piglins and picks the first one already in reach or
        // reachable by a full path.
        patient = world.getEntitiesOfClass(Piglin.class, villager.getBoundingBox().inflate(RANGE),
                piglin -> eligible(world, villager, piglin)).stream()
                .sorted(Comparator.comparingDouble(villager::distanceToSqr))
                .limit(4)
                .filter(piglin -> {
                    if (inReach(villager, piglin)) {
                        return true;
                    }
                    var path = villager.getNavigation().createPath(piglin, 1);
                    return path != null && path.canReach();
                })
                .findFirst()
                .orElse(null);
        return patient != null;
    }

    @Override
    protected void start(ServerLevel world, VillagerEntityMCA villager, long gameTime) {
        // Follows the moving piglin at speed 0.65 with close-enough distance 1.
        approach = new WalkTarget(new EntityTracker(patient, false), 0.65F, 1);
        tick(world, villager, gameTime);
    }

    @Override
    protected boolean canStillUse(ServerLevel world, VillagerEntityMCA villager, long gameTime) {
        return patient != null && eligible(world, villager, patient)
                && available(villager) && !apple(villager).isEmpty();
    }

    @Override
    protected void tick(ServerLevel world, VillagerEntityMCA villager, long gameTime) {
        if (!inReach(villager, patient)) {
            villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET, approach);
            return;
        }
        var apple = apple(villager);
        // The apple is used up only when feeding succeeds; either way patient is cleared and the
        // run ends.
        if (!apple.isEmpty() && OverworldPiglins.feedGoldenApple(world, patient)) {
            apple.shrink(1);
            villager.getLookControl().setLookAt(patient, 30, 30);
            villager.swing(villager.getDominantHand(), SwingAnimation.DEFAULT);
        }
        patient = null;
    }

    @Override
    protected void stop(ServerLevel world, VillagerEntityMCA villager, long gameTime) {
        if (villager.getBrain().getMemoryInternal(MemoryModuleType.WALK_TARGET).orElse(null) == approach) {
            villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            villager.getNavigation().stop();
        }
        nextSearch = gameTime + 40;
        approach = null;
        patient = null;
    }

    /**
     * Only adult clerics that are awake, AI-driven and not busy with trading, panic, orders,
     * players, other aid or family defense qualify.
     */
    private static boolean available(VillagerEntityMCA villager) {
        return villager.getVillagerData().profession().is(VillagerProfession.CLERIC)
                && villager.isAlive()
                && !villager.isBaby()
                && !villager.isSleeping()
                && !villager.isNoAi()
                && !villager.isKidnapped()
                && !villager.isPassenger()
                && !villager.isTrading()
                && !villager.getVillagerBrain().isPanicking()
                && !VillagerTasksMCA.hasMovementOrder(villager)
                && villager.getInteractions().getInteractingPlayer().isEmpty()
                && !ClericAid.isHelping(villager)
                && !MedicalInsurance.isHelping(villager)
                && FamilyDefense.target(villager).isEmpty();
    }

    /**
     * Checked each tick as well, so a piglin that gains immunity, starts attacking or moves beyond
     * 16 blocks ends the run.
     */
    private static boolean eligible(ServerLevel world, VillagerEntityMCA villager, Piglin piglin) {
        return piglin.isAlive() && piglin.level() == world
                && villager.distanceToSqr(piglin) <= RANGE * RANGE
                && !OverworldPiglins.hasAppleImmunity(piglin)
                && !piglin.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET);
    }

    private static boolean inReach(VillagerEntityMCA villager, Piglin piglin) {
        // 6.25 is 2.5 squared, so feeding needs the piglin within 2.5 blocks and in line of sight.
        return villager.distanceToSqr(piglin) <= 6.25 && villager.hasLineOfSight(piglin);
    }

    /**
     * Returns the first golden-apple stack found or ItemStack.EMPTY; tick shrinks the returned
     * stack by one when feeding succeeds.
     */
    private static ItemStack apple(VillagerEntityMCA villager) {
        return InventoryUtils.stream(villager.getInventory())
                .filter(stack -> stack.is(Items.GOLDEN_APPLE))
                .findFirst()
                .orElse(ItemStack.EMPTY);
    }
}
