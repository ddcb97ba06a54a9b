/*
 * Runs every tick in the core activity and does all its work in start, which opens doors on the
 * path's previous and next node and then closes the remembered doors that lie behind. Opened
 * blocks are kept as GlobalPos entries in DOORS_TO_CLOSE, and that memory is the only state shared
 * between ticks and with openForSwimming. A door is forgotten once it is closed, gone, closed by
 * someone else or in another dimension; one blocked by another entity stays remembered and is
 * tried again later.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.mixin.FenceGateBlockAccessor;
import com.calnovel.mca.mixin.TrapDoorBlockAccessor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Opens the wooden doors, fence gates and wooden trapdoors on the villager's path (the previous
 * and next path node), remembers them in DOORS_TO_CLOSE, and closes the remembered ones once the
 * villager has passed and nobody else stands in them.
 */
public class SmarterOpenDoorsTask extends Behavior<VillagerEntityMCA> {
    public SmarterOpenDoorsTask() {
        // canStillUse is not overridden, so the task stops right after start and can start again
        // on a later tick.
        super(Map.of(), 1);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel world, VillagerEntityMCA villager) {
        Path path = villager.getNavigation().getPath();
        // The && binds first: it starts on an unfinished path or, with no path, while doors are
        // still remembered, so closing goes on after the villager stops.
        return path != null && !path.isDone() || villager.getBrain().hasMemoryValue(MemoryModuleType.DOORS_TO_CLOSE);
    }

    @Override
    protected void start(ServerLevel world, VillagerEntityMCA villager, long time) {
        Path path = villager.getNavigation().getPath();
        Node previous = path != null && !path.isDone() ? path.getPreviousNode() : null;
        Node next = path != null && !path.isDone() ? path.getNextNode() : null;
        for (Node node : new Node[] {previous, next}) {
            if (node != null) {
                openAndRemember(world, villager, node.asBlockPos());
            }
        }
        // Called after opening, so the two nodes just opened are skipped and stay open.
        closeDoors(world, villager, previous, next);
    }

    private static void openAndRemember(ServerLevel world, VillagerEntityMCA villager, BlockPos pos) {
        BlockState state = world.getBlockState(pos);
        // A block that is already open is never remembered, so doors opened by someone else are
        // not closed by this villager.
        if (isInteractable(state) && !state.getValue(BlockStateProperties.OPEN) && setOpen(villager, world, state, pos, true)) {
            // Builds a new set rather than changing the one held in memory, then stores it back.
            Set<GlobalPos> doors = new HashSet<>(villager.getBrain().getMemoryInternal(MemoryModuleType.DOORS_TO_CLOSE).orElseGet(HashSet::new));
            // The dimension is kept so closeDoors can drop entries from another dimension;
            // immutable() guards against a mutable position.
            doors.add(GlobalPos.of(world.dimension(), pos.immutable()));
            villager.getBrain().setMemory(MemoryModuleType.DOORS_TO_CLOSE, doors);
        }
    }

    /** Wooden doors, fence gates and wooden trapdoors; iron ones need redstone. */
    private static boolean isInteractable(BlockState state) {
        // The tags keep iron doors and iron trapdoors out; every fence gate counts.
        return state.getBlock() instanceof DoorBlock && state.is(BlockTags.WOODEN_DOORS)
                || state.getBlock() instanceof FenceGateBlock
                || state.getBlock() instanceof TrapDoorBlock && state.is(BlockTags.WOODEN_TRAPDOORS);
    }

    /**
     * Closes every remembered door but those on the previous and next path node, unless another
     * living entity stands in it; closed, vanished and other-dimension doors are forgotten.
     */
    public static void closeDoors(ServerLevel world, VillagerEntityMCA villager, Node previous, Node next) {
        Set<GlobalPos> remembered = villager.getBrain().getMemoryInternal(MemoryModuleType.DOORS_TO_CLOSE).orElse(null);
        if (remembered == null || remembered.isEmpty()) {
            // With nothing remembered the memory is left as it is.
            return;
        }
        // A copy is iterated so entries can be removed while walking it.
        Set<GlobalPos> doors = new HashSet<>(remembered);
        Iterator<GlobalPos> iterator = doors.iterator();
        while (iterator.hasNext()) {
            GlobalPos door = iterator.next();
            BlockPos pos = door.pos();
            if (previous != null && previous.asBlockPos().equals(pos) || next != null && next.asBlockPos().equals(pos)) {
                // The nodes in use keep their doors open and remembered.
                continue;
            }
            if (door.dimension() != world.dimension()) {
                // It cannot be checked from this level, so it is forgotten without being closed.
                iterator.remove();
                continue;
            }
            BlockState state = world.getBlockState(pos);
            if (!isInteractable(state) || !state.getValue(BlockStateProperties.OPEN)) {
                // Replaced or already closed by someone else: just forgotten.
                iterator.remove();
            } else if (!someoneInDoorway(world, villager, pos)) {
                setOpen(villager, world, state, pos, false);
                // A door with someone in it skips this branch and stays remembered for a later
                // try.
                iterator.remove();
            }
        }
        // This may store an empty set; the memory then still has a value, so the start check stays
        // true, and this method returns early on the empty set.
        villager.getBrain().setMemory(MemoryModuleType.DOORS_TO_CLOSE, doors);
    }

    private static boolean someoneInDoorway(ServerLevel world, VillagerEntityMCA villager, BlockPos pos) {
        // The box is widened 0.1 sideways only and covers the single block at pos; the villager
        // itself is not counted.
        return !world.getEntitiesOfClass(LivingEntity.class, new AABB(pos).inflate(0.1, 0.0, 0.1), entity -> entity != villager && entity.isAlive()).isEmpty();
    }

    /**
     * Opens or closes a wooden door (both halves), a fence gate or a wooden trapdoor with its
     * sound. True when the block was one of these and its state changed.
     */
    public static boolean setOpen(VillagerEntityMCA villager, ServerLevel world, BlockState state, BlockPos pos, boolean open) {
        if (!isInteractable(state) || state.getValue(BlockStateProperties.OPEN) == open) {
            // The false result keeps openAndRemember from remembering a block it did not change.
            return false;
        }
        if (state.getBlock() instanceof DoorBlock) {
            // Example: for an upper half at y 65 the lower half is y 64, and the loop sets 64 and
            // 65.
            BlockPos lower = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
            for (BlockPos half : new BlockPos[] {lower, lower.above()}) {
                BlockState halfState = world.getBlockState(half);
                // Only a half that is the same block is changed, so a broken door with one half
                // missing is not turned into something else.
                if (halfState.getBlock() == state.getBlock()) {
                    world.setBlock(half, halfState.setValue(BlockStateProperties.OPEN, open), 10);
                }
            }
            // One sound for the whole door, not one per half.
            villager.playSound(open ? SoundEvents.WOODEN_DOOR_OPEN : SoundEvents.WOODEN_DOOR_CLOSE, 1.0F, 1.0F);
        } else if (state.getBlock() instanceof FenceGateBlock gate) {
            world.setBlock(pos, state.setValue(BlockStateProperties.OPEN, open), 10);
            // The gate's wood type, read through the accessor, picks its open and close sounds.
            var wood = ((FenceGateBlockAccessor) gate).mca$woodType();
            villager.playSound(open ? wood.fenceGateOpen() : wood.fenceGateClose(), 1.0F, 1.0F);
        } else {
            world.setBlock(pos, state.setValue(BlockStateProperties.OPEN, open), 2);
            ((TrapDoorBlockAccessor) state.getBlock()).mca$playSound(null, world, pos, open);
        }
        return true;
    }

    /** A swimming villager opens a closed wooden door (or gate) at its next waypoint, feet or head high. */
    public static void openForSwimming(ServerLevel world, VillagerEntityMCA villager, Vec3 next) {
        // The waypoint is rounded down to its block, and the block above covers head height.
        BlockPos feet = BlockPos.containing(next);
        for (BlockPos pos : new BlockPos[] {feet, feet.above()}) {
            BlockState state = world.getBlockState(pos);
            if (!(state.getBlock() instanceof TrapDoorBlock)) {
                // openAndRemember adds the block to DOORS_TO_CLOSE, so closeDoors shuts it later
                // like any path door.
                openAndRemember(world, villager, pos);
            }
        }
    }
}
