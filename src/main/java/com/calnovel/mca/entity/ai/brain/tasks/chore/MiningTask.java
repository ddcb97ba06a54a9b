/*
 * Runs a villager brain behaviour in one of two modes, fixed by the constructor flag: a
 * player-assigned prospecting chore or a miner's own profession work. start restores or finds a
 * route made of a furnace, an entrance, a direction and the current step. Each tick then works
 * through a small state machine: retreat for a blast, return to the furnace, walk to the entrance,
 * or dig and descend the current step. The route is written to the villager's mining work state
 * after every tick and on stop, and read back once per task instance, so a shaft can be resumed.
 * finish resets the route and schedules a retry.
 */
package com.calnovel.mca.entity.ai.brain.tasks.chore;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Chore;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.MinerBlasting;
import com.calnovel.mca.server.MinerWork;
import com.calnovel.mca.server.NeutralMobRules;
import com.calnovel.mca.server.VillagerGriefing;
import com.calnovel.mca.util.InventoryUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Digs a descending staircase shaft through natural ground, starting from an entrance near a furnace.
 * Each step is cleared three blocks high before the villager walks onto it, and every eight steps it
 * returns to the furnace to smelt. It never digs the block directly beneath itself, swaps in a suitable
 * pickaxe for obsidian and bedrock, and as a miner may blast ahead with TNT.
 */
public class MiningTask extends AbstractChoreTask {
    /**
     * Floor position the villager stands on next. Each following step is one block along direction
     * and one block down.
     */
    private BlockPos step;
    private Direction direction;
    /**
     * Block being dug now. progress counts digging ticks on it and restarts at zero when the
     * target changes.
     */
    private BlockPos breaking;
    private int progress;
    /**
     * Tick counter for the current walk, checked against timeouts that end the work as unsafe.
     */
    private int walking;
    /**
     * Steps completed in the current shaft. It scales walk timeouts, triggers a furnace return on
     * every eighth step and places the blast retreat point.
     */
    private int steps;
    private final boolean professionWork;
    private BlockPos furnace, entrance;
    /**
     * returning sends the villager to the furnace. ending means finish was deferred so carried ore
     * gets smelted first. newShaft asks for a fresh entrance after that return.
     */
    private boolean returning, ending, newShaft;
    private String endMessage;
    /**
     * retryAt blocks restarting until that game time. nextOreNotice limits ore chat to once per
     * 200 ticks.
     */
    private long retryAt, nextOreNotice;
    /**
     * diggingTicks grows only in profession mode and unlocks blasting once it reaches 600.
     * blastRetreatTicks caps the walk to a blast retreat at 300 ticks.
     */
    private int diggingTicks, blastRetreatTicks;
    private long nextBlastAttempt, blastWaitUntil;
    private MinerBlasting.Plan blastPlan;
    /**
     * Previous result of MinerWork.suppliedPickaxe, handed back to it on the next equip.
     */
    private ItemStack suppliedPickaxe = ItemStack.EMPTY;
    /**
     * Ensures the saved route is read only on the first start of this instance.
     */
    private boolean restoredRoute;

    public MiningTask() { this(false); }
    public MiningTask(boolean professionWork) {
        super(Map.of());
        this.professionWork = professionWork;
    }

    /**
     * Profession mode needs griefing allowed, the miner profession, no chore and an active WORK
     * schedule. Chore mode needs the PROSPECT chore. Both need a villager that is free to move,
     * not panicking, not trading, not talking to a player and without an attack target. Neither
     * mode starts before retryAt.
     */
    @Override protected boolean checkExtraStartConditions(ServerLevel world, VillagerEntityMCA villager) {
        return world.getGameTime() >= retryAt && (!professionWork || VillagerGriefing.allowed(villager))
            && (professionWork ? villager.getProfession() == ProfessionsMCA.MINER
                && villager.getVillagerBrain().getCurrentJob() == Chore.NONE
                && villager.getBrain().isActive(net.minecraft.world.entity.schedule.Activity.WORK)
                : villager.getVillagerBrain().getCurrentJob() == Chore.PROSPECT)
            && !villager.isKidnapped() && !villager.isNoAi() && !villager.isTrading()
            && villager.getInteractions().getInteractingPlayer().isEmpty()
            && villager.getVillagerBrain().getMoveState() == MoveState.MOVE
            && !villager.getVillagerBrain().isPanicking()
            && !villager.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET);
    }

    /**
     * Reuses the start rules on every tick, so a schedule change, panic or attack target stops the
     * task, and stop then saves the route.
     */
    @Override protected boolean canStillUse(ServerLevel world, VillagerEntityMCA villager, long time) {
        return checkExtraStartConditions(world, villager);
    }

    @Override protected void start(ServerLevel world, VillagerEntityMCA villager, long time) {
        super.start(world, villager, time);
        if (!restoredRoute) {
            restoreRoute(world, villager);
            restoredRoute = true;
        }
        // A chore gives up without its own pickaxe, while profession work only equips one because
        // MinerWork may supply it.
        if (!professionWork && equipPickaxe(villager).isEmpty()) { finish("chore.mining.nopick"); return; }
        if (professionWork) equipPickaxe(villager);
        if (furnace == null || !world.getBlockState(furnace).is(Blocks.FURNACE)) {
            furnace = MinerWork.furnace(world, villager).orElse(null);
            if (furnace == null) { finish("chore.mining.no_furnace"); return; }
        }
        // Carrying ore makes the trip begin at the furnace.
        if (MinerWork.hasOre(villager)) returning = true;
        // A new entrance is searched only when no route was restored or kept from an earlier run.
        if (!returning && step == null && entrance == null) {
            entrance = findEntrance(world, villager);
            if (entrance == null) { finish("chore.mining.unsafe"); return; }
            steps = 0;
            walking = 0;
            progress = 0;
        }
    }

    /**
     * One block forward and one down, e.g. from (0,64,0) facing east the next step is (1,63,0).
     */
    public static BlockPos nextStep(BlockPos from, Direction direction) { return from.relative(direction).below(); }

    /**
     * Saves first so a pause keeps its place. Movement memories are cleared only when no player or
     * trade holds the villager. A chore whose job is no longer PROSPECT has its route wiped, and
     * the second save removes the stored entry because furnace and entrance are now null.
     */
    @Override protected void stop(ServerLevel world, VillagerEntityMCA villager, long time) {
        saveRoute(villager);
        clearChoreItem(villager);
        if (villager.getInteractions().getInteractingPlayer().isEmpty() && !villager.isTrading()) {
            villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            villager.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
            villager.getNavigation().stop();
        }
        if (!professionWork && villager.getVillagerBrain().getCurrentJob() != Chore.PROSPECT) {
            step = null;
            entrance = null;
            furnace = null;
            returning = false;
            ending = false;
            newShaft = false;
            blastPlan = null;
            saveRoute(villager);
        }
    }

    /**
     * If ore is carried, the first call only stores the message and sends the villager to the
     * furnace. The tick loop calls finish again with ending set, which then falls through. In
     * profession mode an unsafe or blocked shaft passes its entrance to MinerWork.exhaustEntrance.
     * The retry delay is 40 ticks for profession work and 600 for a chore, and only a chore is
     * abandoned with a message.
     */
    private void finish(String message) {
        if (!ending && furnace != null && villager != null && MinerWork.hasOre(villager)) {
            ending = true; endMessage = message; returning = true; return;
        }
        if (professionWork && (message.equals("chore.mining.unsafe") || message.equals("chore.mining.blocked")))
            MinerWork.exhaustEntrance(villager, entrance);
        ending = false;
        newShaft = false;
        blastPlan = null;
        step = null;
        entrance = null;
        furnace = null;
        returning = false;
        retryAt = villager.level().getGameTime() + (professionWork ? 40 : 600);
        if (!professionWork) abandonJobWithMessage(message);
    }

    @Override protected void tick(ServerLevel world, VillagerEntityMCA villager, long time) {
        // Every path, early returns included, goes through the finally block that saves the route.
        try {
        if (villager.isTrading() || villager.getInteractions().getInteractingPlayer().isPresent()) return;
        if (!professionWork) {
            super.tick(world, villager, time);
            // A chore advances only while its assigning player is known.
            if (getAssigningPlayer().isEmpty()) return;
        }
        if (!VillagerGriefing.allowed(villager)) {
            clearChoreItem(villager);
            if (!professionWork) finish("chore.mining.disabled");
            return;
        }
        if (furnace == null || !world.getBlockState(furnace).is(Blocks.FURNACE))
        { finish("chore.mining.no_furnace"); return; }
        // While a blast is planned, the villager only walks to the retreat point and ignites once
        // within two blocks (squared distance 4). A successful ignition retires the entrance,
        // queues a furnace return and a new shaft, and pauses all work for 100 ticks. The plan is
        // dropped whether or not ignition worked, and also after 300 ticks of walking.
        if (blastPlan != null) {
            villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(blastPlan.retreat(), 0.8F, 1));
            if (villager.distanceToSqr(Vec3.atBottomCenterOf(blastPlan.retreat())) <= 4.0) {
                if (MinerBlasting.ignite(world, villager, blastPlan)) {
                    MinerWork.exhaustEntrance(villager, entrance);
                    returning = true; newShaft = true; blastWaitUntil = time + 100L; progress = 0; walking = 0; diggingTicks = 0;
                }
                blastPlan = null;
            } else if (++blastRetreatTicks > 300) blastPlan = null;
            return;
        }
        if (time < blastWaitUntil) return;
        // Returning walks in stages until within three blocks of the furnace. The timeout grows
        // with depth: 24 steps allow max(600, 960) = 960 ticks.
        if (returning) {
            if (villager.distanceToSqr(Vec3.atCenterOf(furnace)) > 9.0) {
                villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(returnWaypoint(villager), 0.5F, 0));
                if (++walking > Math.max(600, steps * 40)) finish("chore.mining.unsafe");
                return;
            }
            villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET); villager.getNavigation().stop();
            // Stays put while smelting still has work. Only after that do the deferred finish or
            // the new shaft go ahead.
            if (MinerWork.smelt(world, villager)) return;
            returning = false; walking = 0;
            if (ending) { finish(endMessage); return; }
            if (newShaft || entrance == null) {
            newShaft = false;
            step = null;
            entrance = findEntrance(world, villager);
            steps = 0; progress = 0;
            if (entrance == null) { finish("chore.mining.unsafe"); return; }
            }
            // Returns happen on every eighth step, so a chore meets this limit on its fourth
            // return, at 32 steps.
            if (!professionWork && steps >= 32) { finish("chore.mining.finished"); return; }
        }
        // To start a shaft, the villager stands on the entrance within about 0.8 blocks (squared
        // 0.65). It then takes the first horizontal direction whose first step passes usableStep.
        if (step == null && entrance != null) {
            if (villager.distanceToSqr(Vec3.atBottomCenterOf(entrance)) > 0.65) {
                villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(entrance, 0.5F, 0));
                if (++walking > 400) finish("chore.mining.unsafe");
                return;
            }
            direction = Direction.Plane.HORIZONTAL.stream().filter(dir -> usableStep(world, villager, nextStep(entrance, dir))).findFirst().orElse(null);
            if (direction == null) { finish("chore.mining.unsafe"); return; }
            step = nextStep(entrance, direction);
            walking = 0;
        }
        // Re-equipped every tick so a broken or removed pickaxe is noticed.
        ItemStack pickaxe = equipPickaxe(villager);
        if (pickaxe.isEmpty()) { finish("chore.mining.nopick"); return; }
        if (step == null) return;

        // Clear the step from the top down before moving onto it
        BlockPos target = null;
        for (int height = 2; height >= 0; height--) {
            BlockPos pos = step.above(height);
            if (!world.getBlockState(pos).isAir()) { target = pos; break; }
        }
        // With all three blocks clear, the floor is rechecked and the villager walks onto the
        // step. Arriving counts the step, triggers a return on each eighth one and moves step one
        // further down.
        if (target == null) {
            if (!safeStep(world, step)) { finish("chore.mining.unsafe"); return; }
            if (villager.position().distanceToSqr(Vec3.atBottomCenterOf(step)) >= 0.65) {
                villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(step, 0.45F, 0));
                if (++walking >= 200) finish("chore.mining.unsafe");
                return;
            }
            steps++;
            if (steps % 8 == 0) returning = true;
            step = nextStep(step, direction); walking = 0; progress = 0; return;
        }
        // A target in the villager's own column, below its feet, would remove its footing.
        if (target.getX() == villager.blockPosition().getX() && target.getZ() == villager.blockPosition().getZ()
            && target.getY() < villager.blockPosition().getY()) { finish("chore.mining.unsafe"); return; }
        if (MinerWork.protectedGround(world, villager, target)) { finish("chore.mining.unsafe"); return; }
        // Beyond four blocks (squared 16), the villager walks down the shaft by descentWaypoint,
        // with the same depth-scaled timeout as the return trip.
        if (villager.distanceToSqr(Vec3.atCenterOf(target)) > 16.0) {
            villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(descentWaypoint(villager), 0.5F, 0));
            if (++walking > Math.max(400, steps * 40)) finish("chore.mining.unsafe");
            return;
        }
        // The walk down is over, so the walk onto the step being dug is timed afresh.
        walking = 0;

        BlockState state = world.getBlockState(target);
        // Before obsidian or bedrock is judged, a pickaxe from the inventory is swapped in if the
        // held one cannot take it.
        if ((state.is(Blocks.OBSIDIAN) || state.is(Blocks.BEDROCK)) && !suitableTool(state, pickaxe)) {
            ItemStack upgrade = InventoryUtils.stream(villager.getInventory())
                .filter(stack -> suitableTool(state, stack)).findFirst().orElse(ItemStack.EMPTY);
            if (!upgrade.isEmpty()) { pickaxe = upgrade; villager.setItemInHand(villager.getDominantHand(), pickaxe); }
        }
        // A block this pickaxe cannot take ends the shaft without an error: the entrance is
        // retired and a new shaft starts after the furnace trip.
        if (endsShaft(world, target, state, pickaxe)) {
            MinerWork.exhaustEntrance(villager, entrance);
            returning = true; newShaft = true; breaking = null; walking = 0; progress = 0;
            return;
        }
        if (!safeStep(world, step)) { finish("chore.mining.unsafe"); return; }
        // A block that is not natural, is unbreakable (negative hardness) or needs a higher tool
        // tier blocks the shaft.
        if (!natural(state) || state.getDestroySpeed(world, target) < 0.0F
            || state.requiresCorrectToolForDrops() && !pickaxe.isCorrectToolForDrops(state)) {
            finish("chore.mining.blocked"); return;
        }
        // In profession mode, after 600 digging ticks and while TNT is held, each 200 ticks give a
        // one in four chance to plan a blast. The charge site is the previous step, where the
        // villager stands. Up to 14 steps, the retreat is the furnace. Deeper, it is fifteen steps
        // behind: at 20 steps the villager digs the twenty-first step and retreats to the sixth.
        if (professionWork && ++diggingTicks >= 600 && time >= nextBlastAttempt && MinerBlasting.hasTnt(villager)) {
            nextBlastAttempt = time + 200L;
            if (villager.getRandom().nextInt(4) == 0) {
                BlockPos site = step.relative(direction.getOpposite()).above();
                int retreatDepth = Math.max(0, steps - 14);
                BlockPos retreat = retreatDepth == 0 ? furnace : entrance.relative(direction, retreatDepth).below(retreatDepth);
                blastPlan = MinerBlasting.prepare(world, villager, target, site, retreat);
                if (blastPlan != null) { blastRetreatTicks = 0; return; }
            }
        }
        // Digging stands still and looks at the target.
        villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        villager.getNavigation().stop();
        villager.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(target));
        if (!target.equals(breaking)) { breaking = target; progress = 0; }
        villager.swing(villager.getDominantHand(), SwingAnimation.DEFAULT);
        float speed = pickaxe.getDestroySpeed(state);
        int efficiency = EnchantmentHelper.getItemEnchantmentLevel(villager.registryAccess()
            .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.EFFICIENCY), pickaxe);
        // Efficiency adds level squared plus one to any speed above 1, e.g. level 3 turns 8 into
        // 18.
        if (speed > 1.0F && efficiency > 0) speed += efficiency * efficiency + 1;
        // Ticks are ceil(30 × hardness ÷ speed), with a minimum of 10. Stone (1.5) at speed 6
        // gives 7.5, rounded to 8 and raised to 10. Obsidian (50) takes 188 ticks at speed 8 and
        // 84 at speed 18.
        int ticks = Math.max(10, (int) Math.ceil(30.0F * Math.max(0.1F, state.getDestroySpeed(world, target))
            / Math.max(1.0F, speed)));
        // progress builds across ticks, and the block breaks on the tick it reaches the computed
        // count.
        if (++progress < ticks) return;
        // Blocks whose registry path ends in _ore, and ancient debris, send a notice to everyone
        // nearby for profession work, or only to the assigning player for a chore.
        if (world.getGameTime() >= nextOreNotice && (BuiltInRegistries.BLOCK.getKey(state.getBlock())
            .getPath().endsWith("_ore") || state.is(Blocks.ANCIENT_DEBRIS))) {
            nextOreNotice = world.getGameTime() + 200L;
            if (professionWork) villager.sendChatToAllAround("chore.mining.orenotify", state.getBlock().getName());
            else getAssigningPlayer().ifPresent(player -> villager.sendChatMessage(player,
                "chore.mining.orenotify", state.getBlock().getName()));
        }
        // Drops are computed first because the state is gone after destroyBlock. destroyBlock is
        // told not to drop, so the items go into the inventory and any overflow spawns at the
        // villager.
        List<ItemStack> drops = Block.getDrops(state, world, target, null, villager, pickaxe);
        if (!world.destroyBlock(target, false, villager)) { finish("chore.mining.blocked"); return; }
        NeutralMobRules.onBlockMined(world, villager, target, state);
        for (ItemStack drop : drops) {
            ItemStack remainder = villager.getInventory().addItem(drop);
            if (!remainder.isEmpty()) villager.spawnAtLocation(world, remainder);
        }
        // Each mined block costs the pickaxe one durability.
        pickaxe.hurtAndBreak(1, villager, villager.getDominantSlot());
        progress = 0;
        } finally {
            saveRoute(villager);
        }
    }

    /**
     * The inventory candidate is the pickaxe with the highest max damage. Profession work keeps it
     * unless the supplied pickaxe has strictly more, so ties go to the inventory one. A chore
     * prefers any pickaxe already in hand. An empty result leaves the hand unchanged.
     */
    private ItemStack equipPickaxe(VillagerEntityMCA villager) {
        ItemStack inventoryTool = InventoryUtils.stream(villager.getInventory()).filter(stack -> stack.is(ItemTags.PICKAXES))
            .max(Comparator.comparingInt(ItemStack::getMaxDamage)).orElse(ItemStack.EMPTY);
        ItemStack tool;
        if (professionWork) {
            suppliedPickaxe = MinerWork.suppliedPickaxe(villager, suppliedPickaxe);
            tool = !inventoryTool.isEmpty() && inventoryTool.getMaxDamage() >= suppliedPickaxe.getMaxDamage()
                ? inventoryTool : suppliedPickaxe;
        } else {
            ItemStack held = villager.getItemInHand(villager.getDominantHand());
            tool = held.is(ItemTags.PICKAXES) ? held : inventoryTool;
        }
        if (!tool.isEmpty()) villager.setItemInHand(villager.getDominantHand(), tool);
        return tool;
    }

    /**
     * MinerWork.entrance does the search. Only positions where at least one horizontal direction
     * gives a usable first step are accepted, and the result is null when there are none.
     */
    private BlockPos findEntrance(ServerLevel world, VillagerEntityMCA villager) {
        return MinerWork.entrance(world, villager, furnace, pos -> Direction.Plane.HORIZONTAL.stream()
            .anyMatch(dir -> usableStep(world, villager, nextStep(pos, dir)))).orElse(null);
    }

    /**
     * A step is usable when safeStep holds and each of the three blocks to clear is air, or is
     * natural, breakable and not MinerWork-protected ground. Obsidian or bedrock that would end
     * the shaft with the held tool rejects the step unless some inventory stack can take it, so an
     * empty inventory rejects it.
     */
    private static boolean usableStep(ServerLevel world, VillagerEntityMCA villager, BlockPos candidate) {
        if (!safeStep(world, candidate)) return false;
        for (int height = 0; height <= 2; height++) {
            BlockPos pos = candidate.above(height);
            BlockState state = world.getBlockState(pos);
            if ((state.is(Blocks.OBSIDIAN) || state.is(Blocks.BEDROCK))
                && endsShaft(world, pos, state, villager.getItemInHand(villager.getDominantHand()))
                && InventoryUtils.stream(villager.getInventory()).noneMatch(stack -> !endsShaft(world, pos, state, stack)))
                return false;
            if (!state.isAir() && (!natural(state) || state.getDestroySpeed(world, pos) < 0.0F
                || MinerWork.protectedGround(world, villager, pos))) return false;
        }
        return true;
    }

    /**
     * The approach is the previous step. The waypoint lies along the shaft at most eight steps
     * deeper than the villager stands now. With the entrance at Y 64, the villager at Y 60 and the
     * approach at Y 50, depth is min(14, 4+8) = 12, giving Y 52.
     */
    private BlockPos descentWaypoint(VillagerEntityMCA villager) {
        BlockPos approach = step.relative(direction.getOpposite()).above();
        if (entrance == null || direction == null) return approach;
        int currentDepth = Math.max(0, entrance.getY() - villager.blockPosition().getY());
        int desiredDepth = Math.max(0, entrance.getY() - approach.getY());
        int depth = Math.min(desiredDepth, currentDepth + 8);
        return entrance.relative(direction, depth).below(depth);
    }

    /**
     * Profession and chore routes use separate keys, so one never overwrites the other.
     */
    private String routeKey() { return professionWork ? "ProfessionRoute" : "ChoreRoute"; }

    /**
     * Without both a furnace and an entrance, the stored route is removed. walking, breaking and
     * the blast fields are not saved, so they start fresh on resume.
     */
    private void saveRoute(VillagerEntityMCA villager) {
        CompoundTag state = villager.getMiningWorkState();
        if (furnace == null || entrance == null) { state.remove(routeKey()); return; }
        CompoundTag route = new CompoundTag();
        route.putString("Dimension", villager.level().dimension().toString());
        putPosition(route, "Furnace", furnace);
        putPosition(route, "Entrance", entrance);
        if (step != null) putPosition(route, "Step", step);
        if (direction != null) route.putString("Direction", direction.name());
        route.putInt("Steps", steps);
        route.putInt("Progress", progress);
        route.putBoolean("Returning", returning);
        route.putBoolean("Ending", ending);
        route.putBoolean("NewShaft", newShaft);
        if (endMessage != null) route.putString("EndMessage", endMessage);
        state.put(routeKey(), route);
    }

    /**
     * Restores only in the same dimension, with the furnace still a furnace, and in profession
     * mode only if no job site other than that furnace is remembered. A missing Direction makes
     * valueOf throw, which is caught as null. A saved step without a horizontal direction discards
     * the whole route. Negative counts clamp to zero.
     */
    private void restoreRoute(ServerLevel world, VillagerEntityMCA villager) {
        CompoundTag route = villager.getMiningWorkState().getCompoundOrEmpty(routeKey());
        if (!route.getString("Dimension").orElse("").equals(world.dimension().toString())) return;
        BlockPos savedFurnace = readPosition(route, "Furnace");
        BlockPos savedEntrance = readPosition(route, "Entrance");
        if (savedFurnace == null || savedEntrance == null || !world.getBlockState(savedFurnace).is(Blocks.FURNACE)) return;
        if (professionWork && villager.getBrain().getMemoryInternal(MemoryModuleType.JOB_SITE)
            .filter(site -> site.dimension() != world.dimension() || !site.pos().equals(savedFurnace)).isPresent()) return;
        Direction savedDirection;
        try { savedDirection = Direction.valueOf(route.getString("Direction").orElse("")); }
        catch (IllegalArgumentException missingDirection) { savedDirection = null; }
        BlockPos savedStep = readPosition(route, "Step");
        if (savedStep != null && (savedDirection == null || savedDirection.getStepY() != 0)) return;
        furnace = savedFurnace;
        entrance = savedEntrance;
        step = savedStep;
        direction = savedDirection;
        steps = Math.max(0, route.getIntOr("Steps", 0));
        progress = Math.max(0, route.getIntOr("Progress", 0));
        returning = route.getBoolean("Returning").orElse(false);
        ending = route.getBoolean("Ending").orElse(false);
        newShaft = route.getBoolean("NewShaft").orElse(false);
        endMessage = route.getString("EndMessage").orElse("chore.mining.unsafe");
        walking = 0;
    }

    private static void putPosition(CompoundTag route, String key, BlockPos pos) {
        route.putIntArray(key, new int[] { pos.getX(), pos.getY(), pos.getZ() });
    }

    /**
     * Anything other than exactly three ints reads as null.
     */
    private static BlockPos readPosition(CompoundTag route, String key) {
        int[] coordinates = route.getIntArray(key).orElse(new int[0]);
        return coordinates.length == 3 ? new BlockPos(coordinates[0], coordinates[1], coordinates[2]) : null;
    }

    /**
     * Within two blocks of entrance height, the villager heads straight to the furnace. Otherwise
     * it aims up to eight blocks shallower along the shaft, capped at steps. With the entrance at
     * Y 64, the villager at Y 50 and 20 steps, depth is min(20, 6) = 6, giving Y 58.
     */
    private BlockPos returnWaypoint(VillagerEntityMCA villager) {
        if (entrance == null || direction == null || villager.blockPosition().getY() >= entrance.getY() - 2) return furnace;
        int depth = Math.max(0, Math.min(steps, entrance.getY() - villager.blockPosition().getY() - 8));
        return entrance.relative(direction, depth).below(depth);
    }

    /**
     * The floor under the step needs a sturdy top. From that floor to three above the step, every
     * position and its six neighbours must be loaded, free of fluid and free of falling blocks.
     * The column itself must also hold no block entity, and unloaded chunks count as unsafe.
     */
    private static boolean safeStep(ServerLevel world, BlockPos step) {
        if (!world.hasChunkAt(step) || !world.getBlockState(step.below()).isFaceSturdy(world, step.below(), Direction.UP))
            return false;
        for (int height = -1; height <= 3; height++) {
            BlockPos pos = step.above(height);
            if (!world.hasChunkAt(pos) || !world.getFluidState(pos).isEmpty()
                || world.getBlockState(pos).getBlock() instanceof net.minecraft.world.level.block.FallingBlock
                || world.getBlockEntity(pos) != null)
                return false;
            for (Direction side : Direction.values()) {
                BlockPos neighbor = pos.relative(side);
                if (!world.hasChunkAt(neighbor) || !world.getFluidState(neighbor).isEmpty()
                    || world.getBlockState(neighbor).getBlock() instanceof net.minecraft.world.level.block.FallingBlock)
                    return false;
            }
        }
        return true;
    }

    /**
     * Bedrock also needs a pickaxe that harvests obsidian and mines stone at least as fast as a
     * plain netherite pickaxe.
     */
    private static boolean suitableTool(BlockState state, ItemStack pickaxe) {
        if (!pickaxe.is(ItemTags.PICKAXES) || !pickaxe.isCorrectToolForDrops(state)) return false;
        if (!state.is(Blocks.BEDROCK)) return true;
        BlockState stone = Blocks.STONE.defaultBlockState();
        return pickaxe.isCorrectToolForDrops(Blocks.OBSIDIAN.defaultBlockState())
            && pickaxe.getDestroySpeed(stone) >= new ItemStack(Items.NETHERITE_PICKAXE).getDestroySpeed(stone);
    }

    /**
     * The block under the bedrock must lie inside world height and be loaded, dry, not falling and
     * sturdy on top, so removing the bedrock leaves a floor.
     */
    private static boolean supportedBedrock(ServerLevel world, BlockPos target) {
        BlockPos below = target.below();
        return below.getY() >= world.getMinY() && world.hasChunkAt(below) && world.getFluidState(below).isEmpty()
            && !(world.getBlockState(below).getBlock() instanceof net.minecraft.world.level.block.FallingBlock)
            && world.getBlockState(below).isFaceSturdy(world, below, Direction.UP);
    }

    /**
     * Bedrock ends the shaft when it is unbreakable, the tool is unsuitable or it is unsupported.
     * Obsidian ends it only with an unsuitable tool, and every other block returns false.
     */
    private static boolean endsShaft(ServerLevel world, BlockPos target, BlockState state, ItemStack pickaxe) {
        return state.is(Blocks.BEDROCK)
            ? state.getDestroySpeed(world, target) < 0.0F || !suitableTool(state, pickaxe) || !supportedBedrock(world, target)
            : state.is(Blocks.OBSIDIAN) && !suitableTool(state, pickaxe);
    }

    /**
     * Accepts overworld and nether base stone, pickaxe-mineable blocks whose path ends in _ore,
     * and the listed blocks. Any other non-air block blocks the shaft and rejects a step
     * candidate.
     */
    public static boolean natural(BlockState state) {
        return state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.BASE_STONE_NETHER)
            || state.is(BlockTags.MINEABLE_WITH_PICKAXE)
                && BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().endsWith("_ore")
            || state.is(Blocks.BEDROCK) || state.is(Blocks.OBSIDIAN) || state.is(Blocks.NETHER_QUARTZ_ORE)
            || state.is(Blocks.ANCIENT_DEBRIS) || state.is(Blocks.END_STONE) || state.is(Blocks.DIRT)
            || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.ROOTED_DIRT) || state.is(Blocks.PODZOL)
            || state.is(Blocks.MYCELIUM) || state.is(Blocks.CLAY) || state.is(Blocks.TUFF)
            || state.is(Blocks.CALCITE);
    }
}
