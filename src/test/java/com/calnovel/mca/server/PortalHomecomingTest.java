package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PortalHomecomingTest {
    private static final BlockPos HOME = at(6750, 150);

    @AfterEach
    void clean() {
        clear();
    }

    /** A villager with a home bed in the overworld, sent to the given level. */
    private VillagerEntityMCA traveller(ServerLevel level, BlockPos pos) {
        TestServer.flat(HOME, 6);
        VillagerEntityMCA person = person(HOME.offset(2, 0, 0), job(VillagerProfession.FARMER));
        person.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(Level.OVERWORLD, HOME));
        TestServer.tick(1);
        return (VillagerEntityMCA) person.teleport(new TeleportTransition(level, Vec3.atBottomCenterOf(pos), Vec3.ZERO, 0, 0, TeleportTransition.DO_NOTHING));
    }

    private static Entity inOverworld(Entity entity) {
        return L.getEntity(entity.getUUID());
    }

    @Test
    void fromTheNetherAVillagerWalksToAPortalAndGoesHome() {
        ServerLevel nether = level(Level.NETHER);
        BlockPos portal = new BlockPos(850, 64, 18);
        floor(nether, portal, 8, Blocks.NETHERRACK.defaultBlockState());
        nether.setBlockAndUpdate(portal, Blocks.NETHER_PORTAL.defaultBlockState());
        nether.setBlockAndUpdate(portal.above(), Blocks.NETHER_PORTAL.defaultBlockState());
        VillagerEntityMCA person = traveller(nether, portal.offset(-6, 0, 0));
        try {
            assertTrue(PortalHomecoming.isReturning(person));
            assertTrue(until(600, () -> inOverworld(person) != null));
        } finally {
            for (BlockPos pos : BlockPos.betweenClosed(6790, 63, 134, 6810, 67, 154)) set(pos, Blocks.AIR.defaultBlockState());
        }
    }

    @Test
    void theEndExitPortalDeliversAVillagerNearItsHome() {
        ServerLevel end = level(Level.END);
        floor(end, BlockPos.ZERO.above(64), 4, Blocks.OBSIDIAN.defaultBlockState());
        end.setBlockAndUpdate(BlockPos.ZERO.above(64), Blocks.END_PORTAL.defaultBlockState());
        VillagerEntityMCA person = traveller(end, new BlockPos(2, 64, 0));
        assertTrue(until(40, () -> inOverworld(person) != null));
        assertTrue(inOverworld(person).blockPosition().distManhattan(HOME) <= 8);
    }
}
