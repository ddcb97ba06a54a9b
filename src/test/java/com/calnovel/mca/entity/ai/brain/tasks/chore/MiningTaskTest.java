package com.calnovel.mca.entity.ai.brain.tasks.chore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;
import com.calnovel.mca.registry.ProfessionsMCA;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class MiningTaskTest {
    /**
     * Counts air blocks in an 11 by 9 by 11 box below the center, from y-9 to y-1.
     */
    private static long open(BlockPos center) {
        return BlockPos.betweenClosedStream(center.offset(-5, -9, -5), center.offset(5, -1, 5)).filter(pos -> BrainKit.level().isEmptyBlock(pos)).count();
    }

    @Test
    void aMinerAtWorkDigsAStaircaseFromBesideItsFurnace() {
        BlockPos center = BrainKit.area();
        // Stone from y-9 to y-2. Layer y-1 is left as it was, so only digging raises the count.
        BrainKit.fill(center.offset(-5, -9, -5), center.offset(5, -2, 5), Blocks.STONE);
        BrainKit.level().setBlockAndUpdate(center, Blocks.FURNACE.defaultBlockState());
        long before = open(center);
        BrainKit.at(3000, () -> {
            // Three blocks south of the furnace.
            VillagerEntityMCA miner = BrainKit.person(center.offset(0, 0, 3), ProfessionsMCA.MINER);
            miner.getInventory().addItem(new ItemStack(Items.IRON_PICKAXE));
            // At least three blocks dug out.
            assertTrue(BrainKit.tickUntil(() -> open(center) >= before + 3, 400));
        });
    }

    /** A miner at work with some TNT (or none) beside its furnace over deep rock, watched by a player hovering over the rock. */
    private static VillagerEntityMCA quarry(List<ServerPlayer> players, int tnt) {
        BlockPos center = BrainKit.area();
        // Rock 41 blocks across and 69 along z, from y-48 to y-2, mostly north of the furnace
        // where the shafts run.
        BrainKit.fill(center.offset(-20, -48, -48), center.offset(20, -2, 20), Blocks.STONE);
        // A path round the furnace keeps the shaft entrances 4 blocks off, out of a straight line from the shafts.
        BrainKit.fill(center.offset(-3, -1, -3), center.offset(3, -1, 3), Blocks.DIRT_PATH);
        BrainKit.level().setBlockAndUpdate(center, Blocks.FURNACE.defaultBlockState());
        // The list size gives each player its own name. It hovers 10 up and 25 north, over the
        // rock.
        ServerPlayer player = TestServer.join("quarryman" + players.size(), Vec3.atBottomCenterOf(center.offset(0, 10, -25)));
        // No gravity keeps the player where it was put.
        player.setNoGravity(true);
        players.add(player);
        VillagerEntityMCA miner = BrainKit.person(center.offset(0, 0, 3), ProfessionsMCA.MINER);
        miner.getInventory().addItem(new ItemStack(Items.IRON_PICKAXE));
        if (tnt > 0) miner.getInventory().addItem(new ItemStack(Items.TNT, tnt));
        return miner;
    }

    /** Ticks the work hours, which come round again every 1000 ticks, until done. */
    private static boolean workHours(int hours, BooleanSupplier done) {
        for (int hour = 0; hour < hours; hour++) {
            // The clock is set back to the start of work each hour, so the miner never leaves
            // work.
            BrainKit.level().setDayTime(3000);
            if (BrainKit.tickUntil(done, 1000)) return true;
        }
        return false;
    }

    @Test
    void afterSmeltingDeepDownAMinerWalksBackAndDigsOn() {
        List<ServerPlayer> players = new ArrayList<>();
        VillagerEntityMCA miner = quarry(players, 0);
        int top = miner.blockPosition().getY();
        // The furnace is 3 north of the miner and the entrance 4 north of the furnace.
        BlockPos furnace = miner.blockPosition().relative(Direction.NORTH, 3), entrance = furnace.relative(Direction.NORTH, 4), step = entrance;
        // A staircase 32 steps down, saved as the miner left it for its fourth furnace visit.
        for (int steps = 0; steps < 32; steps++) {
            step = MiningTask.nextStep(step, Direction.NORTH);
            // Each step is cleared three blocks high.
            BrainKit.fill(step, step.above(2), Blocks.AIR);
        }
        CompoundTag route = new CompoundTag();
        route.putString("Dimension", BrainKit.level().dimension().toString());
        route.putIntArray("Furnace", new int[] { furnace.getX(), furnace.getY(), furnace.getZ() });
        route.putIntArray("Entrance", new int[] { entrance.getX(), entrance.getY(), entrance.getZ() });
        // The saved step is the next one to dig, one beyond the 32 cleared.
        step = MiningTask.nextStep(step, Direction.NORTH);
        route.putIntArray("Step", new int[] { step.getX(), step.getY(), step.getZ() });
        route.putString("Direction", "NORTH");
        route.putInt("Steps", 32);
        // Returning, so the miner heads back down the staircase.
        route.putBoolean("Returning", true);
        miner.getMiningWorkState().put("ProfessionRoute", route);
        // The walk back down is long; the miner then digs on past step 33.
        boolean deeper = workHours(1, () -> miner.blockPosition().getY() <= top - 34);
        miner.discard();
        // The hovering player is sent off to z 300, away from the quarry.
        players.get(0).teleportTo(players.get(0).getX(), 64, 300);
        assertTrue(deeper);
    }

    @Test
    void deepDownAMinerBlastsFromItsRetreatAndWarnsThePlayer() {
        // Each miner tries a blast now and then, one try in four, about six tries a shaft, so five of them work at once.
        List<ServerPlayer> players = new ArrayList<>();
        List<VillagerEntityMCA> miners = new ArrayList<>();
        // Five quarries, each in its own area with its own player.
        for (int i = 0; i < 5; i++) miners.add(quarry(players, 4));
        // Up to 12 work hours of 1000 ticks each.
        boolean warned = workHours(12, () -> players.stream().anyMatch(player -> BrainKit.told(player, "chore.mining.fire_in_the_hole")));
        miners.forEach(VillagerEntityMCA::discard);
        players.forEach(player -> player.teleportTo(player.getX(), 64, 300));
        assertTrue(warned);
    }
}
