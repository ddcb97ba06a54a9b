/*
 * Runs two kinds of farmer work: repairs that a player asks for, and routine harvesting and
 * planting during the work activity. A request stores a `RepairOrder` per villager in the static
 * `orders` map, and `tickRequestedRepair` (called from outside this class) walks the farmer to
 * each target and tills it until no target is left or the order expires. The `Behavior` half scans
 * every 40 ticks for mature crops or plantable soil, then either starts at once or paths next to
 * the chosen block. Its `tick` harvests, tills and replants that one block and then clears
 * `target`, which ends the run. `eligible` refuses farmers holding an order, so the two never
 * drive the same villager at once.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Chore;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.server.FarmRepairs;
import com.calnovel.mca.server.VillageAlarm;
import com.calnovel.mca.server.VillagerGriefing;
import com.calnovel.mca.util.InventoryUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class FarmerWorkTask extends Behavior<VillagerEntityMCA> {
    /**
     * `area` is where the player stood and is the centre for later searches; `target` is the air
     * block above the dirt to till; `expires` is an absolute game time.
     */
    private record RepairOrder(BlockPos area, BlockPos target, long expires) {}
    /**
     * Static, so it is shared by every task instance and callable from the static methods. Weak
     * keys let entries for villagers that are no longer referenced be dropped.
     */
    private static final Map<VillagerEntityMCA, RepairOrder> orders = new WeakHashMap<>();
    /**
     * A squared distance, so the farmer must be within about 2.24 blocks of the target's bottom
     * centre.
     */
    private static final double WORK_REACH_SQUARED = 5.0D;

    /**
     * Runs a full `findRepair`, including pathfinding, so a request is only offered when a
     * reachable target exists right now.
     */
    public static boolean canRequestRepair(ServerPlayer player, VillagerEntityMCA farmer) {
        return player.level() == farmer.level() && canRepair(farmer) && !orders.containsKey(farmer)
                && findRepair(player.level(), farmer, player.blockPosition()) != null;
    }

    public static void requestRepair(ServerPlayer player, VillagerEntityMCA farmer) {
        ServerLevel world = player.level();
        BlockPos area = player.blockPosition();
        BlockPos target = findRepair(world, farmer, area);
        if (target != null) {
            // 20 × 60 = 1200 ticks, one minute at 20 ticks per second, measured from the request.
            orders.put(farmer, new RepairOrder(area, target, world.getGameTime() + 20L * 60));
        }
    }

    private static boolean canRepair(VillagerEntityMCA farmer) {
        return farmer.isAlive() && !farmer.isBaby() && !farmer.isSleeping() && !farmer.isKidnapped()
                && !farmer.isNoAi() && !farmer.isTrading()
                && farmer.getVillagerData().profession().is(VillagerProfession.FARMER)
                && farmer.getVillagerBrain().getMoveState() == MoveState.MOVE
                && farmer.getVillagerBrain().getCurrentJob() == Chore.NONE
                && !farmer.getVillagerBrain().isPanicking()
                && !farmer.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                && VillagerGriefing.allowed(farmer);
    }

    /**
     * Keeps dirt that needs repair, lies within 24 blocks of the farmer (distSqr ≤ 576) and has
     * air above. It returns that air block, taking the first reachable one in the order
     * `FarmRepairs.nearby` yields, or null if none.
     */
    private static BlockPos findRepair(ServerLevel world, VillagerEntityMCA farmer, BlockPos area) {
        return FarmRepairs.nearby(world, area).stream()
                .filter(pos -> pos.distSqr(farmer.blockPosition()) <= 24 * 24
                        && repairable(world, pos) && world.isEmptyBlock(pos.above()))
                .map(BlockPos::above)
                .filter(pos -> {
                    // Accuracy 1 lets the path end next to the block; `canReach` rejects paths
                    // that stop short of that.
                    Path path = farmer.getNavigation().createPath(pos, 1);
                    return path != null && path.canReach();
                })
                .findFirst().orElse(null);
    }

    public static void tickRequestedRepair(ServerLevel world, VillagerEntityMCA farmer) {
        RepairOrder order = orders.get(farmer);
        if (order == null) {
            return;
        }
        // Any failed condition or expiry drops the order outright, with no retry.
        if (!canRepair(farmer) || world.getGameTime() >= order.expires()) {
            orders.remove(farmer);
            return;
        }

        BlockPos target = order.target();
        // The target is no longer usable, so a new one is searched near the same `area`; the
        // original `expires` is kept so retargeting never lengthens the order.
        if (!world.hasChunkAt(target) || !repairable(world, target.below()) || !world.isEmptyBlock(target)) {
            BlockPos next = findRepair(world, farmer, order.area());
            if (next == null) {
                orders.remove(farmer);
            } else {
                orders.put(farmer, new RepairOrder(order.area(), next, order.expires()));
            }
            return;
        }

        // Example: standing 2 blocks away horizontally gives 4 ≤ 5, so the farmer tills; at 2.5
        // blocks it is 6.25 > 5, so the farmer walks instead.
        if (farmer.distanceToSqr(Vec3.atBottomCenterOf(target)) > WORK_REACH_SQUARED) {
            // Refreshed on every tick while out of reach, so another behavior overwriting the walk
            // target only delays the farmer.
            farmer.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(target, 0.5F, 1));
            return;
        }

        till(world, farmer, target);
        // After each till the order chains to the next target near the same area, until none
        // remains.
        BlockPos next = findRepair(world, farmer, order.area());
        if (next == null) {
            orders.remove(farmer);
        } else {
            orders.put(farmer, new RepairOrder(order.area(), next, order.expires()));
        }
    }

    private static void till(ServerLevel world, VillagerEntityMCA farmer, BlockPos target) {
        // The sound, swing and `FarmRepairs.repaired` report only happen when the block change
        // actually succeeded.
        if (world.setBlock(target.below(), Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL)) {
            FarmRepairs.repaired(world, target.below());
            farmer.playSound(SoundEvents.HOE_TILL.value(), 1.0F, 1.0F);
            farmer.swing(farmer.getDominantHand(), net.minecraft.world.item.component.SwingAnimation.DEFAULT);
        }
    }

    /**
     * Positions to skip until the stored game time; expired entries are purged at the start of
     * each scan.
     */
    private final Map<BlockPos, Long> retryAfter = new HashMap<>();
    /**
     * The block space to work on: the crop itself, or the air above soil to plant. Null means
     * nothing is chosen.
     */
    private BlockPos target;
    private long nextScan;
    /**
     * Set only when the target was out of reach at selection; null means the farmer can tend it
     * from where it stands.
     */
    private WalkTarget approach;

    public FarmerWorkTask() {
        // Needs no memories; runs last at most 300 ticks.
        super(Map.of(), 300);
    }

    public boolean isTendingCrops() {
        return target != null;
    }

    private boolean eligible(ServerLevel world, VillagerEntityMCA farmer) {
        return farmer.getVillagerData().profession().is(VillagerProfession.FARMER)
                && !orders.containsKey(farmer) && farmer.getBrain().isActive(Activity.WORK)
                && farmer.getVillagerBrain().getCurrentJob() == Chore.NONE
                && !farmer.isBaby() && !farmer.isSleeping() && !farmer.isTrading()
                && farmer.getInteractions().getInteractingPlayer().isEmpty()
                && farmer.getVillagerBrain().getMoveState() == MoveState.MOVE && !farmer.isKidnapped()
                && !farmer.isNoAi() && !farmer.getVillagerBrain().isPanicking()
                && !farmer.isPassenger() && !world.isRaining()
                && !VillageAlarm.active(farmer) && !VillageAlarm.raidActive(farmer)
                && !farmer.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel world, VillagerEntityMCA farmer) {
        if (!eligible(world, farmer) || world.getGameTime() < nextScan) {
            return false;
        }
        // Set before searching, so even a scan that finds nothing waits 40 ticks before the next
        // one.
        nextScan = world.getGameTime() + 40;
        // Without a crop seed only mature crops qualify, because soil would be useless.
        boolean seeds = InventoryUtils.stream(farmer.getInventory()).anyMatch(this::seed);
        retryAfter.values().removeIf(end -> end <= world.getGameTime());
        BlockPos origin = farmer.blockPosition();
        // Covers a 49 × 13 × 49 box around the farmer, skipping unloaded chunks.
        List<BlockPos> candidates = BlockPos.betweenClosedStream(
                        origin.offset(-24, -6, -24), origin.offset(24, 6, 24))
                .filter(world::hasChunkAt)
                .map(pos -> {
                    BlockState state = world.getBlockState(pos);
                    if (state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state)) {
                        // A mature crop is targeted at its own position, while soil is targeted at
                        // the air above it.
                        return pos.immutable();
                    }
                    // `&&` binds tighter than `||`, so this reads as farmland OR (dirt that needs
                    // repair), and then requires air above.
                    return seeds && (state.is(Blocks.FARMLAND) || state.is(Blocks.DIRT) && repairable(world, pos))
                            && world.isEmptyBlock(pos.above()) ? pos.above() : null;
                })
                .filter(pos -> pos != null && !retryAfter.containsKey(pos))
                .sorted(Comparator.comparingInt((BlockPos pos) -> mature(world, pos) ? 0 : 1)
                        .thenComparingDouble(pos -> pos.distSqr(farmer.blockPosition())))
                .toList();
        // The first pass picks anything already within reach, with no walking and `approach` left
        // null.
        for (BlockPos crop : candidates) {
            if (canTend(world, farmer, crop)) {
                target = crop;
                return true;
            }
        }
        // Only the nearest 24 candidates are pathfound, to bound the cost. Each one that fails is
        // skipped for 100 ticks.
        for (BlockPos crop : candidates.stream().limit(24).toList()) {
            Set<BlockPos> positions = approachPositions(world, farmer, crop);
            if (positions.isEmpty()) {
                retryAfter.put(crop, world.getGameTime() + 100);
                continue;
            }
            Path path = farmer.getNavigation().createPath(positions, 1);
            if (path != null && path.canReach()) {
                target = crop;
                // Reached only on its block: one block short can still be out of tending reach.
                approach = new WalkTarget(path.getTarget(), 0.5F, 0);
                return true;
            }
            retryAfter.put(crop, world.getGameTime() + 100);
        }
        return false;
    }

    /**
     * Collects the loaded positions with an empty collision shape in the 3 × 2 × 3 box around the
     * crop, at its level and one above, as places to stand.
     */
    private static Set<BlockPos> approachPositions(ServerLevel world, VillagerEntityMCA farmer, BlockPos crop) {
        Set<BlockPos> positions = new HashSet<>();
        for (BlockPos pos : BlockPos.betweenClosed(crop.offset(-1, 0, -1), crop.offset(1, 1, 1))) {
            if (!world.hasChunkAt(pos) || !world.getBlockState(pos).getCollisionShape(world, pos).isEmpty()) {
                continue;
            }
            positions.add(pos.immutable());
        }
        return positions;
    }

    private static boolean canTend(ServerLevel world, VillagerEntityMCA farmer, BlockPos crop) {
        // Reach is 2.5 blocks from the crop's bottom centre, compared as 6.25 squared.
        return farmer.distanceToSqr(Vec3.atBottomCenterOf(crop)) <= 2.5D * 2.5D;
    }

    private static boolean canSeeCrop(ServerLevel world, VillagerEntityMCA farmer, Vec3 eye, BlockPos crop) {
        Vec3 point = Vec3.atBottomCenterOf(crop).add(0.0D, 0.25D, 0.0D);
        return world.clip(new ClipContext(eye, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, farmer)).getType() == HitResult.Type.MISS;
    }

    private static boolean repairable(ServerLevel world, BlockPos pos) {
        // Only plain dirt that `FarmRepairs` flags counts, so ordinary dirt is never tilled.
        return world.getBlockState(pos).is(Blocks.DIRT) && FarmRepairs.needsRepair(world, pos);
    }

    private boolean seed(ItemStack stack) {
        // A seed is any non-empty stack of a block item whose block is a `CropBlock`.
        return !stack.isEmpty() && stack.getItem() instanceof BlockItem item && item.getBlock() instanceof CropBlock;
    }

    private static boolean mature(ServerLevel world, BlockPos pos) {
        BlockState state = world.getBlockState(pos);
        return state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state);
    }

    @Override
    protected void start(ServerLevel world, VillagerEntityMCA farmer, long time) {
        // With no approach the target is already in reach, so nothing is set and `tick` acts on
        // the first run.
        if (approach != null) {
            farmer.getNavigation().stop();
            farmer.getBrain().setMemory(MemoryModuleType.WALK_TARGET, approach);
        }
    }

    @Override
    protected void stop(ServerLevel world, VillagerEntityMCA farmer, long time) {
        // The identity check clears the walk target only if it is still the one this task set,
        // leaving other behaviors' targets alone.
        if (approach != null && farmer.getBrain().getMemoryInternal(MemoryModuleType.WALK_TARGET).orElse(null) == approach) {
            farmer.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            farmer.getNavigation().stop();
        }
        // A run ending with a target still held while eligible, for example after the 300-tick
        // limit, puts that target on a 200-tick cooldown. A finished tick has already cleared
        // `target`, so it adds none.
        if (target != null && eligible(world, farmer)) {
            retryAfter.put(target, time + 200);
        }
        target = null;
        approach = null;
    }

    @Override
    protected boolean canStillUse(ServerLevel world, VillagerEntityMCA farmer, long time) {
        // Ends the run once `tick` clears `target`.
        return target != null && eligible(world, farmer);
    }

    @Override
    protected void tick(ServerLevel world, VillagerEntityMCA farmer, long time) {
        if (!canTend(world, farmer, target)) {
            // Keeps walking until the farmer stands on the approach block. Being out of reach
            // there, or with no approach at all, gives up on the target for 200 ticks.
            if (approach != null && !farmer.blockPosition().equals(approach.getTarget().currentBlockPosition())) {
                farmer.getBrain().setMemory(MemoryModuleType.WALK_TARGET, approach);
            } else {
                retryAfter.put(target, time + 200);
                target = null;
            }
            return;
        }
        BlockState state = world.getBlockState(target);
        if (mature(world, target)) {
            // Drops are computed before breaking, because afterwards the crop state is gone.
            // `destroyBlock` is told not to drop, so the items go into the inventory.
            List<ItemStack> drops = Block.getDrops(state, world, target, null, farmer, ItemStack.EMPTY);
            if (!world.destroyBlock(target, false, farmer)) {
                target = null;
                return;
            }
            for (ItemStack drop : drops) {
                // `addItem` returns what did not fit, and that remainder is dropped at the farmer.
                ItemStack left = farmer.getInventory().addItem(drop);
                if (!left.isEmpty()) {
                    farmer.spawnAtLocation(world, left);
                }
            }
        }
        // A harvested space left over repairable dirt is tilled first, so the planting step below
        // can succeed in the same tick.
        if (world.isEmptyBlock(target) && repairable(world, target.below())) {
            till(world, farmer, target);
        }
        if (world.isEmptyBlock(target) && world.getBlockState(target.below()).is(Blocks.FARMLAND)) {
            // Uses the first seed stack found. It is shrunk only if the plant can survive there
            // and was actually placed.
            InventoryUtils.stream(farmer.getInventory()).filter(this::seed).findFirst().ifPresent(seed -> {
                BlockState plant = ((BlockItem) seed.getItem()).getBlock().defaultBlockState();
                if (plant.canSurvive(world, target) && world.setBlock(target, plant, Block.UPDATE_ALL)) {
                    seed.shrink(1);
                }
            });
        }
        farmer.swing(farmer.getDominantHand(), net.minecraft.world.item.component.SwingAnimation.DEFAULT);
        // One action per run: clearing `target` makes `canStillUse` fail, so the task stops.
        target = null;
    }
}
