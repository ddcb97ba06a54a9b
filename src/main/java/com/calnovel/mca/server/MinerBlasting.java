/*
 * Decides whether a miner villager may blast with TNT, and lights it. prepare checks the target,
 * the blast site and a retreat spot and returns a Plan only when the miner holds TNT and can path
 * to the retreat. ignite is for later, with the miner at the retreat: it repeats the area check,
 * spawns primed TNT, consumes one TNT and warns players. clearArea is the safety check both share.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.brain.tasks.chore.MiningTask;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;
import com.calnovel.mca.util.InventoryUtils;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;

/** Safety-checked TNT placement and retreat for miners. */
public final class MinerBlasting {
    /**
     * Blast site and retreat spot; both are stored as immutable copies so a caller's mutable
     * positions cannot shift the plan.
     */
    public record Plan(BlockPos site, BlockPos retreat) {
    }

    private MinerBlasting() {
    }

    public static boolean hasTnt(VillagerEntityMCA miner) {
        return InventoryUtils.getFirstSlotContainingItem(miner.getInventory(),
                stack -> stack.is(Items.TNT)) >= 0;
    }

    /**
     * Returns null on any failed check: no TNT, unbreakable or blast-resistant target (resistance
     * 20 or more), retreat under 16 blocks from the site, or a retreat that is not two empty
     * blocks over a sturdy floor.
     */
    public static Plan prepare(ServerLevel world, VillagerEntityMCA miner,
                               BlockPos target, BlockPos site, BlockPos retreat) {
        BlockState state = world.getBlockState(target);
        if (!hasTnt(miner) || state.is(Blocks.OBSIDIAN) || state.is(Blocks.BEDROCK)
                || state.getDestroySpeed(world, target) < 0.0f
                || state.getBlock().getExplosionResistance() >= 20.0f
                || site.distSqr(retreat) < 16.0 * 16.0
                || !clearArea(world, miner, site)
                || !world.isEmptyBlock(retreat) || !world.isEmptyBlock(retreat.above())
                || !world.getBlockState(retreat.below())
                .isFaceSturdy(world, retreat.below(), Direction.UP)) {
            return null;
        }
        // Accuracy 0 means the path must reach the retreat block itself.
        Path path = miner.getNavigation().createPath(retreat, 0);
        return path != null && path.canReach()
                ? new Plan(site.immutable(), retreat.immutable())
                : null;
    }

    /**
     * Requires griefing allowance, an empty site on a sturdy floor, and no other living
     * non-spectator entity within 16 blocks of the site.
     */
    private static boolean clearArea(ServerLevel world, VillagerEntityMCA miner, BlockPos site) {
        if (!VillagerGriefing.allowed(miner)
                || !world.isEmptyBlock(site)
                || !world.getBlockState(site.below())
                .isFaceSturdy(world, site.below(), Direction.UP)
                || !world.getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(site).inflate(16),
                other -> other != miner && other.isAlive() && !other.isSpectator())
                .isEmpty()) {
            return false;
        }
        Optional<Village> village = VillageManager.get(world).findNearestVillage(miner);
        // Scans the 15x15x15 cube around the site; any unloaded chunk, fluid, block entity,
        // falling block, TNT, non-natural solid block, dirt path, village path block or village
        // building fails it.
        for (BlockPos pos : BlockPos.betweenClosed(site.offset(-7, -7, -7), site.offset(7, 7, 7))) {
            if (!world.hasChunkAt(pos)) return false;
            BlockState state = world.getBlockState(pos);
            if (!world.getFluidState(pos).isEmpty()
                    || world.getBlockEntity(pos) != null
                    || state.getBlock() instanceof net.minecraft.world.level.block.FallingBlock
                    || state.is(Blocks.TNT)
                    || (state.isSolid() && !MiningTask.natural(state))
                    || state.is(Blocks.DIRT_PATH)
                    || village.filter(v -> state.is(v.getPathBlock())
                    || v.getBuildingAt(pos).isPresent()).isPresent()) {
                return false;
            }
        }
        return true;
    }

    /** Rechecks the plan, then lights TNT at the site and warns nearby players. */
    public static boolean ignite(ServerLevel world, VillagerEntityMCA miner, Plan plan) {
        // The miner must be within 2 blocks of the retreat and at least 16 blocks from the site
        // centre.
        if (miner.distanceToSqr(net.minecraft.world.phys.Vec3.atBottomCenterOf(plan.retreat())) > 4.0
                || miner.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(plan.site()))
                < 16.0 * 16.0
                || !clearArea(world, miner, plan.site())) {
            return false;
        }
        int slot = InventoryUtils.getFirstSlotContainingItem(miner.getInventory(),
                stack -> stack.is(Items.TNT));
        if (slot < 0) return false;
        PrimedTnt tnt = new PrimedTnt(world, plan.site().getX() + 0.5,
                plan.site().getY(), plan.site().getZ() + 0.5, miner);
        tnt.setDeltaMovement(0, 0, 0);
        // 80 ticks gives a four-second fuse.
        tnt.setFuse(80);
        if (!world.addFreshEntity(tnt)) return false;
        // TNT is taken from the inventory only after the entity was added.
        miner.getInventory().getItem(slot).shrink(1);
        // Warns each player within 64 blocks of the site.
        for (ServerPlayer player : world.players()) {
            if (player.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(plan.site()))
                    <= 64.0 * 64.0) {
                miner.sendChatMessage(player, "chore.mining.fire_in_the_hole");
            }
        }
        return true;
    }
}
