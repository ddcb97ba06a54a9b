package com.calnovel.mca.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.server.GolemAllies;
import com.calnovel.mca.server.RevivalCelebration;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class EntityPartsTest {
    private static final ServerLevel LEVEL = TestServer.level();

    @Test
    void raiderGolemsAreBornMarked() {
        GolemEntityMCA golem = EntitiesMCA.RAIDER_GOLEM.spawn(LEVEL, new BlockPos(1200, 64, 60), EntitySpawnReason.COMMAND);
        assertTrue(GolemAllies.raider(golem));
        assertFalse(GolemAllies.raider(new GolemEntityMCA(EntitiesMCA.RAIDER_GOLEM, LEVEL)));
        golem.discard();
    }

    @Test
    void aRevivalLiftsTheDeathStateSoThePersonLivesOn() {
        VillagerEntityMCA person = EntitiesMCA.PERSON.spawn(LEVEL, new BlockPos(1204, 64, 60), EntitySpawnReason.NATURAL);
        person.hurtServer(LEVEL, LEVEL.damageSources().generic(), 1000);
        TestServer.tick(5);
        assertTrue(person.deathTime > 0);
        person.setPose(Pose.DYING);
        person.setHealth(person.getMaxHealth());
        RevivalCelebration.complete(person, UUID.randomUUID());
        assertEquals(0, person.deathTime);
        assertSame(Pose.STANDING, person.getPose());
        assertFalse(person.getRelationships().getFamilyEntry().isDeceased());
        TestServer.tick(30);
        assertTrue(person.isAlive());
    }

    @Test
    void aFishingHookFliesInAnArcBobsAndGoesWithItsOwner() {
        VillagerEntityMCA fisher = EntitiesMCA.PERSON.spawn(LEVEL, new BlockPos(1208, 64, 60), EntitySpawnReason.NATURAL);
        VillagerFishingHook hook = EntitiesMCA.VILLAGER_FISHING_HOOK.create(LEVEL, EntitySpawnReason.SPAWN_ITEM_USE);
        Vec3 target = fisher.position().add(6, -1, 0);
        hook.cast(fisher, target);
        Vec3 start = hook.position();
        LEVEL.addFreshEntity(hook);
        assertSame(fisher, hook.getOwner());
        TestServer.tick(8);
        assertTrue(hook.getY() > start.lerp(target, hook.tickCount / 15.0).y + 0.5, "arc");
        assertFalse(hook.hasLanded());
        TestServer.tick(8);
        assertTrue(hook.hasLanded());
        assertTrue(hook.position().distanceTo(target) < 0.05, "bobbing at the landing spot");
        fisher.discard();
        TestServer.tick(1);
        assertTrue(hook.isRemoved());
        assertNull(hook.getOwner());
    }
}
