/*
 * Manages a villager's fire-extinguisher tool: it finds the tool, puts it in the dominant hand for
 * a short time, refills it at a hydrant and sprays fires with it. All per-villager data lives in
 * the compound from getWaterClutchState under string keys such as FireToolHandSaved, FireRefilling
 * and FireSprayAfter, so it carries over between ticks. hold remembers the earlier hand item once
 * and sets an expiry tick, and the hand only returns to normal when restoreHand runs after that
 * tick. refill resets an empty tool's damage once the villager reaches a hydrant, and spray adds
 * one damage per successful extinguish. Both write the tool back through save and set the
 * FireSprayAfter cooldown that spray checks.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.compat.FireExtinguisherCompat;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.brain.VillagerTasksMCA;
import com.calnovel.mca.util.InventoryUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtOps;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;

public final class FirefighterExtinguisher {
    private FirefighterExtinguisher() {}

    /**
     * Acts only once hold has saved a hand and the FireToolUntil tick has been reached. Each hold
     * call pushes that tick forward, so the tool stays in hand while work continues. When no
     * earlier item was stored because the hand was empty, read finds nothing and the hand is set
     * to ItemStack.EMPTY.
     */
    public static void restoreHand(VillagerEntityMCA person, ServerLevel world) {
        var state = person.getWaterClutchState();
        if (state.getBooleanOr("FireToolHandSaved", false) && world.getGameTime() >= state.getLongOr("FireToolUntil", 0L)) {
            var previous = state.read("FirePreviousHand", ItemStack.CODEC, person.registryAccess().createSerializationContext(NbtOps.INSTANCE)).orElse(ItemStack.EMPTY);
            person.setItemInHand(person.getDominantHand(), previous);
            state.remove("FireToolHandSaved");
            state.remove("FirePreviousHand");
        }
    }

    // Puts the tool in the dominant hand until the given tick, remembering what was held before
    private static void hold(VillagerEntityMCA person, ItemStack tool, long until) {
        var state = person.getWaterClutchState();
        // The flag makes the save happen only once per holding spell, so later hold calls don't
        // record the tool itself as the earlier item.
        if (!state.getBooleanOr("FireToolHandSaved", false)) {
            state.putBoolean("FireToolHandSaved", true);
            var previous = person.getItemInHand(person.getDominantHand());
            // An empty hand is recorded by removing the key, which restoreHand then reads back as
            // ItemStack.EMPTY.
            if (!previous.isEmpty())
                state.store("FirePreviousHand", ItemStack.CODEC, person.registryAccess().createSerializationContext(NbtOps.INSTANCE), previous.copy());
            else
                state.remove("FirePreviousHand");
        }
        // A copy goes into the hand, so later edits to the tool show up there only when hold is
        // called again, as refill and spray do after changing damage.
        person.setItemInHand(person.getDominantHand(), tool.copy());
        state.putLong("FireToolUntil", until);
    }

    /**
     * Prefers the first extinguisher in the inventory and returns that live stack, so edits to it
     * change the inventory. Otherwise it decodes the stack stored under FireExtinguisherEquipment,
     * and if none is stored it uses FireExtinguisherCompat.equipment().
     */
    public static ItemStack equipment(VillagerEntityMCA person) {
        int slot = InventoryUtils.getFirstSlotContainingItem(person.getInventory(), FireExtinguisherCompat::isExtinguisher);
        if (slot >= 0) {
            return person.getInventory().getItem(slot);
        }
        return person.getWaterClutchState().read("FireExtinguisherEquipment", ItemStack.CODEC, person.registryAccess().createSerializationContext(NbtOps.INSTANCE))
            .orElseGet(FireExtinguisherCompat::equipment);
    }

    /**
     * When the inventory holds an extinguisher, the tool from equipment is that stack and was
     * already edited in place, so only setChanged is needed. Otherwise the stack is stored in the
     * state so the next equipment call sees the new damage.
     */
    private static void save(VillagerEntityMCA person, ItemStack tool) {
        int slot = InventoryUtils.getFirstSlotContainingItem(person.getInventory(), FireExtinguisherCompat::isExtinguisher);
        if (slot < 0)
            person.getWaterClutchState().store("FireExtinguisherEquipment", ItemStack.CODEC, person.registryAccess().createSerializationContext(NbtOps.INSTANCE), tool);
        person.getInventory().setChanged();
    }

    /**
     * Returns false only when the tool is not empty, which leaves the caller free to spray. True
     * means this tick went to refilling, or that the tool is empty and can't be refilled.
     */
    public static boolean refill(VillagerEntityMCA person, ServerLevel world, ItemStack tool) {
        if (!FireExtinguisherCompat.empty(tool))
            return false;
        if (!FireExtinguisherCompat.canRefill())
            return true;
        var state = person.getWaterClutchState();
        BlockPos hydrant = null;
        // A remembered hydrant is reused while the block there is still a hydrant and its deadline
        // hasn't passed; otherwise the trip is dropped and a new scan runs.
        if (state.getBooleanOr("FireRefilling", false)) {
            var saved = new BlockPos(state.getIntOr("HydrantX", 0), state.getIntOr("HydrantY", 0), state.getIntOr("HydrantZ", 0));
            if (FireExtinguisherCompat.hydrant(world, saved) && world.getGameTime() < state.getLongOr("HydrantUntil", 0L)) {
                hydrant = saved;
            } else
                state.remove("FireRefilling");
        }
        if (hydrant == null) {
            // scan runs only on some ticks and has a shared budget, so null is common here; the
            // tick still counts as spent on refilling.
            hydrant = FirefighterSearch.scan(person, world, true);
            if (hydrant == null)
                return true;
            state.putBoolean("FireRefilling", true);
            state.putInt("HydrantX", hydrant.getX());
            state.putInt("HydrantY", hydrant.getY());
            state.putInt("HydrantZ", hydrant.getZ());
            // The deadline limits the chase for one hydrant to 400 ticks; starting at game time
            // 1000, it expires at 1400.
            state.putLong("HydrantUntil", world.getGameTime() + 400);
        }
        hold(person, tool, world.getGameTime() + 10);
        // 9 is a squared distance, so the refill happens only within 3 blocks of the hydrant's
        // centre.
        if (person.distanceToSqr(hydrant.getX() + .5, hydrant.getY() + .5, hydrant.getZ() + .5) > 9) {
            if (!VillagerTasksMCA.hasMovementOrder(person)) {
                if (person.isSleeping()) person.stopSleeping();
                var previous = person.getBrain().getMemoryInternal(MemoryModuleType.WALK_TARGET);
                // The walk target is set only when it points elsewhere, so the path isn't
                // restarted every tick.
                if (previous.isEmpty() || !previous.get().getTarget().currentBlockPosition().equals(hydrant))
                    person.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(hydrant, .75F, 1));
            }
            return true;
        }
        // Damage 0 means a full tool.
        tool.setDamageValue(0);
        save(person, tool);
        hold(person, tool, world.getGameTime() + 10);
        person.playSound(SoundEvents.BUCKET_FILL, 1, 1);
        person.swing(person.getDominantHand(), SwingAnimation.DEFAULT);
        world.sendParticles(ParticleTypes.SPLASH, hydrant.getX() + .5, hydrant.getY() + 1D, hydrant.getZ() + .5, 12, .3, .2, .3, .1);
        state.remove("FireRefilling");
        // Gives a 20-tick pause after refilling before spray may act.
        state.putLong("FireSprayAfter", world.getGameTime() + 20);
        // Clearing the walk target and navigation stops the villager at the hydrant instead of
        // walking on.
        person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        person.getNavigation().stop();
        return true;
    }

    /**
     * Does nothing during the cooldown. After any attempt, even one that put out nothing, it sets
     * a new cooldown, drops FireTarget and stops movement.
     */
    public static void spray(VillagerEntityMCA person, ServerLevel world, BlockPos fire, ItemStack tool) {
        var state = person.getWaterClutchState();
        if (world.getGameTime() < state.getLongOr("FireSprayAfter", 0L))
            return;
        person.getLookControl().setLookAt(fire.getX() + .5, fire.getY() + .5, fire.getZ() + .5);
        hold(person, tool, world.getGameTime() + 10);
        int extinguished = FireExtinguisherCompat.spray(world, fire);
        if (extinguished > 0) {
            if (tool.isDamageableItem())
                tool.setDamageValue(Math.min(tool.getMaxDamage(), tool.getDamageValue() + 1));
            save(person, tool);
            // Holding again puts a copy that shows the new damage into the hand.
            hold(person, tool, world.getGameTime() + 10);
            person.playSound(SoundEvents.FIRE_EXTINGUISH, 1, 1);
            person.swing(person.getDominantHand(), SwingAnimation.DEFAULT);
            world.sendParticles(ParticleTypes.CLOUD, fire.getX() + .5, fire.getY() + .5, fire.getZ() + .5, 24, .4, .4, .4, .02);
        }
        state.putLong("FireSprayAfter", world.getGameTime() + FireExtinguisherCompat.cooldown());
        state.remove("FireTarget");
        person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        person.getNavigation().stop();
    }
}
