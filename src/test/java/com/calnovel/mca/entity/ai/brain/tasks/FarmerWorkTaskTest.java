/*
 * Covers two farmer chores. At day time 3000 a farmer harvests fully grown wheat and replants it
 * from its own seeds. At 1000 a farmer retills farmland a player trampled, after the player asks
 * through FarmerWorkTask. Each test builds its blocks before the villager exists, then ticks until
 * the result shows in the world.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;
import com.calnovel.mca.server.FarmRepairs;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class FarmerWorkTaskTest {
    @Test
    void atWorkAFarmerHarvestsMatureWheatAndReplantsIt() {
        BlockPos center = BrainKit.area();
        // Off the straight line, so one block short of the approach is out of tending reach.
        BlockPos crop = center.offset(6, 0, 1);
        BrainKit.level().setBlockAndUpdate(crop.below(), Blocks.FARMLAND.defaultBlockState());
        // Age 7 is the grown stage here; replanting then shows as the block returning to its
        // default state, age 0.
        BrainKit.level().setBlockAndUpdate(crop, ((CropBlock) Blocks.WHEAT).getStateForAge(7));
        BrainKit.at(3000, () -> {
            VillagerEntityMCA farmer = BrainKit.person(center, VillagerProfession.FARMER);
            farmer.getInventory().addItem(new ItemStack(Items.WHEAT_SEEDS));
            // Carrying wheat shows the harvest reached the inventory; the single stack of seeds is
            // what the replant draws on.
            assertTrue(BrainKit.tickUntil(() -> BrainKit.carries(farmer, Items.WHEAT), 200));
            assertEquals(Blocks.WHEAT.defaultBlockState(), BrainKit.level().getBlockState(crop), "replanted");
        });
    }

    @Test
    void aPlayerAsksAFarmerToRetillTrampledFarmland() {
        BlockPos center = BrainKit.area();
        BlockPos plot = center.offset(4, -1, 3);
        BrainKit.level().setBlockAndUpdate(plot, Blocks.FARMLAND.defaultBlockState());
        ServerPlayer player = TestServer.join("brainFarmHand", Vec3.atBottomCenterOf(plot.above()));
        BlockState farmland = BrainKit.level().getBlockState(plot);
        // With a fall distance of 3.0, farmland's trample roll of a random float below 3.0 minus
        // 0.5 always succeeds, so the plot turns to dirt and needs repair.
        farmland.getBlock().fallOn(BrainKit.level(), farmland, plot, player, 3.0);
        BrainKit.at(1000, () -> {
            VillagerEntityMCA farmer = BrainKit.person(center, VillagerProfession.FARMER);
            // canRequestRepair must hold before requestRepair is called, so the request path is
            // tested only once it is allowed.
            assertTrue(FarmerWorkTask.canRequestRepair(player, farmer));
            FarmerWorkTask.requestRepair(player, farmer);
            assertTrue(BrainKit.tickUntil(() -> BrainKit.level().getBlockState(plot).is(Blocks.FARMLAND), 200));
            // needsRepair going false shows the plot is no longer listed for repair, not just that
            // the block is farmland again.
            assertFalse(FarmRepairs.needsRepair(BrainKit.level(), plot));
        });
    }
}
