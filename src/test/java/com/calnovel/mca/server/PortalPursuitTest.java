package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PortalPursuitTest {
    private static final BlockPos PORTAL = at(6750, -180);

    @AfterEach
    void clean() {
        clear();
        set(PORTAL, Blocks.AIR.defaultBlockState());
        set(PORTAL.above(), Blocks.AIR.defaultBlockState());
    }

    @Test
    void aVillagerFollowsAPigThroughTheNetherPortalAndComesBack() {
        TestServer.flat(PORTAL, 8);
        set(PORTAL, Blocks.NETHER_PORTAL.defaultBlockState());
        set(PORTAL.above(), Blocks.NETHER_PORTAL.defaultBlockState());
        VillagerEntityMCA follower = person(PORTAL.offset(-3, 0, 0), job(VillagerProfession.FARMER));
        Pig pig = spawn(EntityType.PIG, PORTAL);
        follower.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(new EntityTracker(pig, false), 0.6f, 1));
        ServerLevel nether = level(Level.NETHER);
        assertTrue(until(5, () -> nether.getEntity(pig.getUUID()) != null));
        assertTrue(PortalPursuit.active(follower));
        assertTrue(until(300, () -> nether.getEntity(follower.getUUID()) != null));
        assertTrue(until(500, () -> L.getEntity(follower.getUUID()) != null));
    }
}
