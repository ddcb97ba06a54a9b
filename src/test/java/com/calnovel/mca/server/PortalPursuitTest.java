/*
 * Checks that a villager walking after a pig follows it through a nether portal into the Nether
 * and later comes back to the overworld. The pig is spawned in the portal itself, so it crosses
 * first; PortalPursuit must then mark the follower active, and the waits bound each stage in
 * ticks. The finally block removes the portal and the Nether ground even when a wait fails.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class PortalPursuitTest {
    @Test
    void aVillagerFollowsThroughAPortalAndReturns() {
        var nether = TestServer.SERVER.getLevel(Level.NETHER);
        var gate = at(6750, -180);
        // The Nether side has ground around the arrival point (843, -23), so the follower can step off its portal.
        var ground = BlockPos.betweenClosed(835, 63, -31, 851, 63, -15);
        for (BlockPos pos : ground) nether.setBlockAndUpdate(pos, Blocks.NETHERRACK.defaultBlockState());
        // Flat overworld ground around the gate, with the two-block portal placed on it.
        flat(gate, 8);
        set(gate, Blocks.NETHER_PORTAL);
        set(gate.above(), Blocks.NETHER_PORTAL);
        // The follower starts three blocks west of the portal.
        var follower = farmer(gate.offset(-3, 0, 0));
        var pig = spawn(EntityType.PIG, gate);
        // The walk target tracks the pig at speed 0.6 and counts as reached within one block, so
        // the villager keeps heading after the pig.
        follower.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(new EntityTracker(pig, false), 0.6f, 1));
        try {
            // The pig stands in the portal, so it should reach the Nether within five ticks,
            // before pursuit is checked.
            waitFor(5, () -> nether.getEntity(pig.getUUID()) != null);
            assertTrue(PortalPursuit.active(follower));
            // The follower gets 300 ticks to cross and then 500 more to come back to the overworld
            // level L.
            waitFor(300, () -> nether.getEntity(follower.getUUID()) != null);
            waitFor(500, () -> L.getEntity(follower.getUUID()) != null);
        } finally {
            clear();
            set(gate, Blocks.AIR);
            set(gate.above(), Blocks.AIR);
            for (BlockPos pos : ground) nether.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
    }
}
