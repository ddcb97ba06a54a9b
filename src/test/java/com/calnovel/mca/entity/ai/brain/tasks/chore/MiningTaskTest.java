package com.calnovel.mca.entity.ai.brain.tasks.chore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;
import com.calnovel.mca.registry.ProfessionsMCA;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class MiningTaskTest {
    private static long open(BlockPos center) {
        return BlockPos.betweenClosedStream(center.offset(-5, -9, -5), center.offset(5, -1, 5)).filter(pos -> BrainKit.level().isEmptyBlock(pos)).count();
    }

    @Test
    void aMinerAtWorkDigsAStaircaseFromBesideItsFurnace() {
        BlockPos center = BrainKit.area();
        BrainKit.fill(center.offset(-5, -9, -5), center.offset(5, -2, 5), Blocks.STONE);
        BrainKit.level().setBlockAndUpdate(center, Blocks.FURNACE.defaultBlockState());
        long before = open(center);
        BrainKit.at(3000, () -> {
            VillagerEntityMCA miner = BrainKit.person(center.offset(0, 0, 3), ProfessionsMCA.MINER);
            miner.getInventory().addItem(new ItemStack(Items.IRON_PICKAXE));
            assertTrue(BrainKit.tickUntil(() -> open(center) >= before + 3, 400));
        });
    }

    /** A miner at work with TNT beside its furnace over deep rock, watched by a player hovering over the rock. */
    private static VillagerEntityMCA quarry(List<ServerPlayer> players) {
        BlockPos center = BrainKit.area();
        BrainKit.fill(center.offset(-20, -48, -48), center.offset(20, -2, 20), Blocks.STONE);
        // A path round the furnace keeps the shaft entrances 4 blocks off, out of a straight line from the shafts.
        BrainKit.fill(center.offset(-3, -1, -3), center.offset(3, -1, 3), Blocks.DIRT_PATH);
        BrainKit.level().setBlockAndUpdate(center, Blocks.FURNACE.defaultBlockState());
        ServerPlayer player = TestServer.join("quarryman" + players.size(), Vec3.atBottomCenterOf(center.offset(0, 10, -25)));
        player.setNoGravity(true);
        players.add(player);
        VillagerEntityMCA miner = BrainKit.person(center.offset(0, 0, 3), ProfessionsMCA.MINER);
        miner.getInventory().addItem(new ItemStack(Items.IRON_PICKAXE));
        miner.getInventory().addItem(new ItemStack(Items.TNT, 4));
        return miner;
    }

    @Test
    void deepDownAMinerBlastsFromItsRetreatAndWarnsThePlayer() {
        // Each miner blasts by chance (one try in four), so three of them work at once.
        List<ServerPlayer> players = new ArrayList<>();
        List<VillagerEntityMCA> miners = List.of(quarry(players), quarry(players), quarry(players));
        boolean warned = false;
        // The work hours come round again every 1000 ticks.
        for (int hour = 0; hour < 12 && !warned; hour++) {
            BrainKit.level().setDayTime(3000);
            warned = BrainKit.tickUntil(() -> players.stream().anyMatch(player -> BrainKit.told(player, "chore.mining.fire_in_the_hole")), 1000);
        }
        miners.forEach(VillagerEntityMCA::discard);
        players.forEach(player -> player.teleportTo(player.getX(), 64, 300));
        assertTrue(warned);
    }
}
