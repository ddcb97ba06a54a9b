/*
 * Runs a firefighter villager's fire response from state kept in its water-clutch compound tag
 * across ticks. While FireWater is set, the villager stays by the water it poured, returns to it
 * if it is more than 4 blocks away, and waits while fire burns nearby until FireDeadline. It then
 * swaps the water for a sponge that is removed 10 ticks later. Otherwise it keeps or finds a fire
 * target, walks to it, and either sprays with the compat extinguisher or pours water there. The
 * FirefighterExtinguisher and FirefighterSearch calls supply the extinguisher and fire-finding
 * steps.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.compat.FireExtinguisherCompat;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.brain.VillagerTasksMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.util.InventoryUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class FirefighterAid {
    private FirefighterAid() {
    }

    /**
     * True for a firefighter with any of the three phase flags set.
     */
    public static boolean isHelping(VillagerEntityMCA person) {
        return person.getProfession() == ProfessionsMCA.FIREFIGHTER && (person.getWaterClutchState().getBooleanOr("FireWater", false)
                || person.getWaterClutchState().getBooleanOr("FireTarget", false)
                || person.getWaterClutchState().getBooleanOr("FireRefilling", false));
    }

    public static void tick(VillagerEntityMCA person) {
        if (!(person.level() instanceof ServerLevel world) || !person.isAlive()) {
            return;
        }
        CompoundTag state = person.getWaterClutchState();
        // Runs before every early return below, so the hand is restored on each tick that gets
        // this far.
        FirefighterExtinguisher.restoreHand(person, world);
        // Remove the sponge that soaked up the placed water
        if (state.contains("FireSpongeUntil") && world.getGameTime() >= state.getLongOr("FireSpongeUntil", 0L)) {
            // When the Sponge keys are absent, the position falls back to the stored fire
            // coordinates.
            BlockPos sponge = new BlockPos(state.getIntOr("SpongeX", state.getIntOr("FireX", 0)),
                    state.getIntOr("SpongeY", state.getIntOr("FireY", 0)), state.getIntOr("SpongeZ", state.getIntOr("FireZ", 0)));
            if (world.getBlockState(sponge).is(Blocks.SPONGE) || world.getBlockState(sponge).is(Blocks.WET_SPONGE)) {
                world.setBlock(sponge, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
            // The timer key is removed whether or not a sponge was found, so this cleanup runs
            // only once.
            state.remove("FireSpongeUntil");
        }
        if (state.getBooleanOr("FireWater", false)) {
            BlockPos water = new BlockPos(state.getIntOr("FireX", 0), state.getIntOr("FireY", 0), state.getIntOr("FireZ", 0));
            // If the villager is now in a different dimension from the stored water, the water
            // phase is abandoned without touching the block.
            if (!state.getStringOr("FireDimension", "").equals(world.dimension().identifier().toString())) {
                state.remove("FireWater");
                return;
            }
            // Until FireCollect, the villager is held in place unless it is fighting.
            if (world.getGameTime() < state.getLongOr("FireCollect", 0L)) {
                if (!person.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) {
                    person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
                    person.getNavigation().stop();
                }
                return;
            }
            // A squared distance over 16 means more than 4 blocks from the water's centre; an
            // existing movement order takes priority over walking back.
            if (person.distanceToSqr(water.getX() + 0.5, water.getY() + 0.5, water.getZ() + 0.5) > 16) {
                if (!VillagerTasksMCA.hasMovementOrder(person)) {
                    person.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(water, 0.75f, 2));
                }
                return;
            }
            boolean burning = false;
            // Scans a 9 by 5 by 9 box around the water for any fire block.
            for (BlockPos nearby : BlockPos.betweenClosed(water.offset(-4, -2, -4), water.offset(4, 2, 4))) {
                if (world.getBlockState(nearby).getBlock() instanceof BaseFireBlock) {
                    burning = true;
                    break;
                }
            }
            // Leave the water while fire is still nearby, until the deadline passes
            if (burning && world.getGameTime() < state.getLongOr("FireDeadline", 0L)) {
                // Example: water poured at tick 1000 gives a collect time of 1030 and a deadline
                // of 1200; if fire still burns at 1030, the next check is at 1050, and so on until
                // 1200, after which the water is collected anyway.
                state.putLong("FireCollect", world.getGameTime() + 20L);
                return;
            }
            // The sponge replaces the water only if it is still water, and is set for removal 10
            // ticks later.
            if (world.getBlockState(water).is(Blocks.WATER)) {
                world.setBlock(water, Blocks.SPONGE.defaultBlockState(), Block.UPDATE_ALL);
                state.putLong("FireSpongeUntil", world.getGameTime() + 10L);
                state.putInt("SpongeX", water.getX());
                state.putInt("SpongeY", water.getY());
                state.putInt("SpongeZ", water.getZ());
                person.swing(person.getDominantHand(), SwingAnimation.DEFAULT);
            }
            // FireTarget is cleared too, so the next tick searches for fire again.
            state.remove("FireWater");
            state.remove("FireTarget");
            person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            person.getNavigation().stop();
            return;
        }
        // These checks gate only the search for new fires; the water phase above ignores them, so
        // a villager with water already poured finishes its cleanup.
        if (person.getProfession() != ProfessionsMCA.FIREFIGHTER || person.isNoAi() || person.isKidnapped()
                || InfirmaryCare.isPatient(person)
                || person.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET) || !VillagerGriefing.allowed(person)) {
            return;
        }
        boolean useExtinguisher = FireExtinguisherCompat.available();
        ItemStack extinguisher = useExtinguisher ? FirefighterExtinguisher.equipment(person) : ItemStack.EMPTY;
        // When refill returns true, the tick is spent refilling.
        if (useExtinguisher && FirefighterExtinguisher.refill(person, world, extinguisher)) {
            return;
        }
        // The slot is used below only when the index is non-negative.
        int bucket = InventoryUtils.getFirstSlotContainingItem(person.getInventory(), s -> s.is(Items.WATER_BUCKET));
        BlockPos fire = null;
        // A saved target is kept while its chunk is loaded and it still counts as fire; otherwise
        // it is dropped and a new search runs.
        if (state.getBooleanOr("FireTarget", false)) {
            BlockPos saved = new BlockPos(state.getIntOr("TargetX", 0), state.getIntOr("TargetY", 0), state.getIntOr("TargetZ", 0));
            if (world.hasChunkAt(saved) && FirefighterSearch.fire(world.getBlockState(saved))) {
                fire = saved;
            } else {
                state.remove("FireTarget");
            }
        }
        if (fire == null) {
            fire = FirefighterSearch.fire(person, world);
            if (fire != null) {
                state.putBoolean("FireTarget", true);
                state.putInt("TargetX", fire.getX());
                state.putInt("TargetY", fire.getY());
                state.putInt("TargetZ", fire.getZ());
            }
        }
        if (fire == null) {
            return;
        }
        // When farther than 4 blocks, the villager wakes and walks to the fire unless a movement
        // order is active.
        if (person.distanceToSqr(fire.getX() + 0.5, fire.getY() + 0.5, fire.getZ() + 0.5) > 16) {
            if (!VillagerTasksMCA.hasMovementOrder(person)) {
                if (person.isSleeping()) {
                    person.stopSleeping();
                }
                person.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(fire, 0.75f, 2));
            }
            return;
        }
        if (useExtinguisher) {
            FirefighterExtinguisher.spray(person, world, fire, extinguisher);
            return;
        }
        // No water is placed where water evaporates, such as in hot dimensions.
        if (world.environmentAttributes().getValue(EnvironmentAttributes.WATER_EVAPORATES, fire)) {
            return;
        }
        // On success, the position, dimension, a collect time 30 ticks ahead and a deadline 200
        // ticks ahead are stored, and movement stops, so the following ticks take the FireWater
        // branch.
        if (world.setBlock(fire, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL)) {
            if (bucket >= 0) {
                person.getInventory().setItem(bucket, new ItemStack(Items.BUCKET));
            }
            state.putBoolean("FireWater", true);
            state.putInt("FireX", fire.getX());
            state.putInt("FireY", fire.getY());
            state.putInt("FireZ", fire.getZ());
            state.putString("FireDimension", world.dimension().identifier().toString());
            state.putLong("FireCollect", world.getGameTime() + 30L);
            state.putLong("FireDeadline", world.getGameTime() + 200L);
            person.playSound(SoundEvents.BUCKET_EMPTY, 1, 1);
            person.swing(person.getDominantHand(), SwingAnimation.DEFAULT);
            person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            person.getNavigation().stop();
        }
    }
}
