package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.core.*;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.*;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.*;

/** PortalHomecoming and PortalPursuit. */
class PortalsTest {
    private static final BlockPos HOME = at(6750, 150);

    @AfterEach
    void clean() {
        clear();
    }

    /** A villager with a home bed in the overworld, sent to the given level. */
    private static VillagerEntityMCA traveller(ServerLevel level, BlockPos pos) {
        flat(HOME, 6);
        var person = farmer(HOME.offset(2, 0, 0));
        person.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(Level.OVERWORLD, HOME));
        tick(1);
        return (VillagerEntityMCA) person.teleport(new TeleportTransition(level, Vec3.atBottomCenterOf(pos), Vec3.ZERO, 0, 0, TeleportTransition.DO_NOTHING));
    }

    @Test
    void fromTheNetherAVillagerGoesHome() {
        var nether = level(Level.NETHER);
        BlockPos portal = new BlockPos(850, 64, 18);
        floor(nether, portal, 8, Blocks.NETHERRACK.defaultBlockState());
        nether.setBlockAndUpdate(portal, Blocks.NETHER_PORTAL.defaultBlockState());
        nether.setBlockAndUpdate(portal.above(), Blocks.NETHER_PORTAL.defaultBlockState());
        var person = traveller(nether, portal.offset(-6, 0, 0));
        try {
            assertTrue(PortalHomecoming.isReturning(person));
            waitFor(600, () -> L.getEntity(person.getUUID()) != null);
        } finally {
            for (BlockPos pos : BlockPos.betweenClosed(6790, 63, 134, 6810, 67, 154)) set(pos, Blocks.AIR);
        }
    }

    @Test
    void theEndPortalDeliversAVillagerHome() {
        var end = level(Level.END);
        floor(end, BlockPos.ZERO.above(64), 4, Blocks.OBSIDIAN.defaultBlockState());
        end.setBlockAndUpdate(BlockPos.ZERO.above(64), Blocks.END_PORTAL.defaultBlockState());
        var person = traveller(end, new BlockPos(2, 64, 0));
        waitFor(40, () -> L.getEntity(person.getUUID()) != null);
        assertTrue(L.getEntity(person.getUUID()).blockPosition().distManhattan(HOME) <= 8);
    }

    @Test
    void aVillagerFollowsThroughAPortalAndReturns() {
        BlockPos portal = at(6750, -180);
        flat(portal, 8);
        set(portal, Blocks.NETHER_PORTAL);
        set(portal.above(), Blocks.NETHER_PORTAL);
        var follower = farmer(portal.offset(-3, 0, 0));
        Pig pig = spawn(EntityType.PIG, portal);
        follower.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(new EntityTracker(pig, false), 0.6f, 1));
        var nether = level(Level.NETHER);
        try {
            waitFor(5, () -> nether.getEntity(pig.getUUID()) != null);
            assertTrue(PortalPursuit.active(follower));
            waitFor(300, () -> nether.getEntity(follower.getUUID()) != null);
            waitFor(500, () -> L.getEntity(follower.getUUID()) != null);
        } finally {
            clear();
            set(portal, Blocks.AIR);
            set(portal.above(), Blocks.AIR);
        }
    }
}
