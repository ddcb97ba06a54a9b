package com.calnovel.mca.server;

import static com.calnovel.mca.server.Creatures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.world.data.Village;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class GolemAlliesTest {
    @Test
    void golemTakesHostileVillagersDropsPeacefulOnesAndRemembersItsHome() {
        BlockPos bell = new BlockPos(5000, 64, -150);
        Village village = village(bell, 40);
        IronGolem golem = spawn(EntityType.IRON_GOLEM, 5004, -150);
        VillagerEntityMCA outlaw = person(5024, -150, ProfessionsMCA.OUTLAW);
        TestServer.tick(11);
        assertSame(outlaw, golem.getTarget());
        assertTrue(golem.entityTags().contains("mca_golem_home:" + village.getId()));
        outlaw.discard();
        VillagerEntityMCA neighbour = person(5008, -150, null);
        golem.setTarget(neighbour);
        TestServer.tick(10);
        assertNotSame(neighbour, golem.getTarget());
        clear(bell, 40);
    }

    @Test
    void golemJoinsAGuardsFightAtTheGuardsPaceAndOtherwiseWalksHome() {
        BlockPos bell = new BlockPos(5000, 64, 0);
        Village village = village(bell, 60);
        var foe = TestServer.join("golem_foe", new Vec3(5030.5, 64, 8.5));
        VillagerEntityMCA guard = person(5026, 0, ProfessionsMCA.GUARD);
        guard.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.6);
        IronGolem golem = spawn(EntityType.IRON_GOLEM, 5004, 0);
        for (int i = 0; i < 10 && golem.getTarget() != foe; i++) {
            guard.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, foe);
            TestServer.tick(1);
        }
        assertSame(foe, golem.getTarget());
        assertEquals(0.45, golem.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        foe.setPos(new Vec3(5500, 64, 0));
        guard.discard();
        IronGolem stray = spawn(EntityType.IRON_GOLEM, 5000, 45);
        stray.addTag("mca_golem_home:" + village.getId());
        TestServer.tick(60);
        assertTrue(stray.getZ() < 43, "walks back toward the bell");
        clear(bell, 60);
    }

    @Test
    void raiderGolemsHuntPeacefulVillagersAndRavagersSpareThem() {
        BlockPos at = site(5060, 100, 10);
        IronGolem raider = spawn(EntityType.IRON_GOLEM, 5060, 100);
        raider.addTag(GolemAllies.RAIDER);
        VillagerEntityMCA person = person(5066, 100, null);
        TestServer.tick(11);
        assertSame(person, raider.getTarget());
        var ravager = spawn(EntityType.RAVAGER, 5056, 100);
        ravager.setTarget(raider);
        assertNull(ravager.getTarget());
        assertFalse(ravager.canAttack(raider));
        clear(at, 12);
    }
}
