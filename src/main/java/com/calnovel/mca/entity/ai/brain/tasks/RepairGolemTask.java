/*
 * Walks an idle, grown villager to a nearby damaged iron golem and heals it once per run.
 * checkExtraStartConditions picks the patient. start installs a walk target that tracks the golem.
 * tick keeps setting that target until the villager is within 3 blocks with line of sight, then
 * heals and clears the patient, which makes canStillUse fail. The patient, the walk target and a
 * cooldown timestamp live in fields shared across these calls. Armorers search wider and can heal
 * without iron; other villagers must carry an iron ingot.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import com.calnovel.mca.compat.HostileGolemCompat;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Chore;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.server.ClericAid;
import com.calnovel.mca.server.GolemAllies;
import com.calnovel.mca.server.VillageWarfare;
import com.calnovel.mca.util.InventoryUtils;

import java.util.Comparator;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.pathfinder.Path;

public final class RepairGolemTask extends Behavior<VillagerEntityMCA> {
    private IronGolem patient;
    private WalkTarget approach;
    /**
     * Game time before which checkExtraStartConditions refuses at once; it is set on every search
     * and pushed further out after each repair.
     */
    private long nextAttempt;

    public RepairGolemTask() {
        // No memory requirements; 160 is the longest this behavior may run, in ticks.
        super(Map.of(), 160);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel world, VillagerEntityMCA villager) {
        if (world.getGameTime() < this.nextAttempt || !available(villager)) return false;
        boolean armorer = this.isArmorer(villager);
        // The cooldown is set before searching, so a search that finds nothing also waits: 40
        // ticks for an armorer, 100 for others.
        this.nextAttempt = world.getGameTime() + (armorer ? 40 : 100);
        if (!armorer && iron(villager).isEmpty()) return false;

        int range = armorer ? 24 : 8;
        // Takes golems inside the box that are also within the radius and repairable, sorted
        // nearest first. Only the four nearest are path-tested, which caps pathfinding cost. The
        // first one already in reach, or with a path reaching within 2 blocks, becomes the
        // patient.
        this.patient = world.getEntitiesOfClass(IronGolem.class, villager.getBoundingBox().inflate(range), golem ->
                villager.distanceToSqr(golem) <= range * range && canRepair(villager, golem)).stream()
                .sorted(Comparator.comparingDouble(villager::distanceToSqr))
                .limit(4)
                .filter(golem -> {
                    if (inReach(villager, golem)) return true;
                    net.minecraft.world.level.pathfinder.Path path = villager.getNavigation().createPath(golem, 2);
                    return path != null && path.canReach();
                })
                .findFirst()
                .orElse(null);
        return this.patient != null;
    }

    @Override
    protected void start(ServerLevel world, VillagerEntityMCA villager, long time) {
        // Speed 0.55 with stop distance 2; the false flag tracks the golem's position rather than
        // its eye height.
        this.approach = new WalkTarget(new EntityTracker(this.patient, false), 0.55f, 2);
        // Running tick immediately lets a villager already in reach repair on the first tick.
        this.tick(world, villager, time);
    }

    @Override
    protected boolean canStillUse(ServerLevel world, VillagerEntityMCA villager, long time) {
        // The run ends if the golem moves beyond 24 blocks, is fully healed or gains a live
        // target, or if a non-armorer runs out of iron.
        return this.patient != null && available(villager) && canRepair(villager, this.patient)
                && villager.distanceToSqr(this.patient) <= 24 * 24
                && (this.isArmorer(villager) || !iron(villager).isEmpty());
    }

    @Override
    protected void tick(ServerLevel world, VillagerEntityMCA villager, long time) {
        // While out of reach the walk target is written again every tick, so the villager keeps
        // heading for the golem.
        if (!inReach(villager, this.patient)) {
            villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET, this.approach);
            return;
        }
        ItemStack ingot = iron(villager);
        // An ingot is spent first, even by an armorer, and heals 25. An armorer without iron heals
        // 10 for free. Example: a golem at 70 of 100 health reaches 95 with an ingot, or 80
        // without.
        if (!ingot.isEmpty()) {
            ingot.shrink(1);
            this.patient.heal(25f);
        } else if (this.isArmorer(villager)) {
            this.patient.heal(10f);
        } else {
            // A non-armorer with no ingot left gives up; the null patient stops the run at the
            // next canStillUse.
            this.patient = null;
            return;
        }
        this.patient.playSound(SoundEvents.IRON_GOLEM_REPAIR, 1f, 1f);
        villager.swing(villager.getDominantHand(), SwingAnimation.DEFAULT);
        // A finished repair replaces the short search cooldown with 600 ticks for armorers or 1200
        // for others.
        this.nextAttempt = time + (this.isArmorer(villager) ? 600 : 1200);
        // Clearing the patient fails canStillUse, so each run heals at most once.
        this.patient = null;
    }

    @Override
    protected void stop(ServerLevel world, VillagerEntityMCA villager, long time) {
        // Compared by reference, so a walk target set later by another behavior is left untouched.
        if (villager.getBrain().getMemoryInternal(MemoryModuleType.WALK_TARGET).orElse(null) == this.approach) {
            villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            villager.getNavigation().stop();
        }
        this.approach = null;
        this.patient = null;
    }

    /**
     * The villager must be alive, not a baby, awake and free to move. It must not be kidnapped,
     * AI-less, hostile, riding, trading, talking with a player, doing a chore, panicking, holding
     * an attack target, knocked out, or flagged by ClericAid.isHelping.
     */
    private static boolean available(VillagerEntityMCA villager) {
        return villager.isAlive() && !villager.isBaby() && !villager.isSleeping()
                && !villager.isKidnapped() && !villager.isNoAi() && !villager.isHostile()
                && !villager.isPassenger() && !villager.isTrading()
                && villager.getInteractions().getInteractingPlayer().isEmpty()
                && villager.getVillagerBrain().getMoveState() == MoveState.MOVE
                && villager.getVillagerBrain().getCurrentJob() == Chore.NONE
                && !villager.getVillagerBrain().isPanicking()
                && !villager.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                && !VillageWarfare.knockedOut(villager) && !ClericAid.isHelping(villager);
    }

    private static boolean canRepair(VillagerEntityMCA villager, IronGolem golem) {
        // The golem must be alive, in the villager's level and below max health. It must have no
        // live target, must not be knocked out, and must not be marked hostile by
        // HostileGolemCompat or an enemy of this villager by GolemAllies.
        return golem.isAlive() && golem.level() == villager.level()
                && golem.getHealth() < golem.getMaxHealth()
                && (golem.getTarget() == null || !golem.getTarget().isAlive())
                && !VillageWarfare.knockedOut(golem) && !HostileGolemCompat.hostile(golem)
                && !GolemAllies.enemy(golem, villager);
    }

    private static boolean inReach(VillagerEntityMCA villager, IronGolem golem) {
        // 9 is 3 blocks squared; line of sight is also required, so a golem behind a wall is
        // walked toward rather than healed.
        return villager.distanceToSqr(golem) <= 9 && villager.hasLineOfSight(golem);
    }

    private static boolean isArmorer(VillagerEntityMCA villager) {
        return villager.getVillagerData().profession().is(VillagerProfession.ARMORER);
    }

    private static ItemStack iron(VillagerEntityMCA villager) {
        // tick shrinks the returned stack to spend one ingot; ItemStack.EMPTY means none is
        // carried.
        return InventoryUtils.stream(villager.getInventory()).filter(stack -> stack.is(Items.IRON_INGOT))
                .findFirst().orElse(ItemStack.EMPTY);
    }
}
