package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.core.*;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.*;

class PortalHomecomingTest {
    private static final BlockPos HOME = at(6750, 150);

    @AfterEach
    void clean() {
        clear();
    }

    /** A villager with an overworld home, sent near a portal in the Nether or the End. */
    private static VillagerEntityMCA traveller(boolean nether, BlockPos portal) {
        var level = TestServer.SERVER.getLevel(nether ? Level.NETHER : Level.END);
        Block block = nether ? Blocks.NETHER_PORTAL : Blocks.END_PORTAL;
        // An obsidian floor one block below, from 12 west to 8 east and 8 either side, so the
        // start point is on solid ground.
        for (BlockPos pos : BlockPos.betweenClosed(portal.offset(-12, -1, -8), portal.offset(8, -1, 8))) level.setBlockAndUpdate(pos, Blocks.OBSIDIAN.defaultBlockState());
        level.setBlockAndUpdate(portal, block.defaultBlockState());
        level.setBlockAndUpdate(portal.above(), block.defaultBlockState());
        // A nether portal's frame stands along x, across the way from the west: it is entered from its z sides.
        if (nether) {
            // Fills the three by three frame around the two portal blocks, leaving those two in
            // place.
            for (BlockPos pos : BlockPos.betweenClosed(portal.offset(-1, 0, 0), portal.offset(1, 2, 0))) {
                if (!pos.equals(portal) && !pos.equals(portal.above())) level.setBlockAndUpdate(pos, Blocks.OBSIDIAN.defaultBlockState());
            }
        }
        flat(HOME, 6);
        var person = farmer(HOME.offset(2, 0, 0));
        // This overworld home is where the portal trip must bring it back.
        person.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(Level.OVERWORLD, HOME));
        tick(1);
        // In the Nether it starts 10 blocks west of the portal, in the End only 2.
        var near = Vec3.atBottomCenterOf(portal.offset(nether ? -10 : -2, 0, 0));
        // teleport hands back the villager in the target level, which is the one the test keeps.
        return (VillagerEntityMCA) person.teleport(new TeleportTransition(level, near, Vec3.ZERO, 0, 0, TeleportTransition.DO_NOTHING));
    }

    /** Back in the overworld (the copy left behind in the level it came from is gone at the level's next tick). */
    private static boolean home(VillagerEntityMCA person) {
        return L.getEntity(person.getUUID()) instanceof VillagerEntityMCA back && !back.isRemoved();
    }

    @Test
    void fromTheNetherAVillagerGoesHome() {
        var person = traveller(true, new BlockPos(850, 64, 18));
        try {
            assertTrue(PortalHomecoming.isReturning(person));
            waitFor(1200, () -> home(person));
            // For 800 ticks after arriving it must not leave home again.
            assertFalse(until(800, () -> !home(person)), "stays home");
        } finally {
            // Nether 850, 18 times 8 is overworld 6800, 144; this clears 10 blocks around that
            // point where the trip comes out.
            for (BlockPos pos : BlockPos.betweenClosed(6790, 63, 134, 6810, 67, 154)) set(pos, Blocks.AIR);
        }
    }

    @Test
    void theEndPortalDeliversAVillagerHome() {
        var person = traveller(false, new BlockPos(0, 64, 0));
        waitFor(40, () -> home(person));
        // The End portal must land it within 8 blocks (Manhattan) of home.
        assertTrue(L.getEntity(person.getUUID()).blockPosition().distManhattan(HOME) <= 8);
    }
}
