/*
 * Checks how iron golems side with a village's people. A golem near the bell targets an outlaw,
 * gets its village's home tag, and drops a neighbour forced on it as target. It joins a guard's
 * target at the guard's pace, and a tagged golem away from home walks back. Golems tagged as
 * raiders target villagers and are picked by guards as enemies, and a ravager will neither target
 * nor attack them.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Creatures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class GolemAlliesTest {
    @Test
    void takesHostileVillagersAndKeepsAHome() {
        var bell = new BlockPos(5000, 64, -150);
        var village = village(bell, 40);
        var golem = spawn(EntityType.IRON_GOLEM, 5004, -150);
        var outlaw = person(5024, -150, ProfessionsMCA.OUTLAW);
        tick(11);
        assertSame(outlaw, golem.getTarget());
        // The home tag is mca_golem_home: followed by the village id.
        assertTrue(golem.entityTags().contains("mca_golem_home:" + village.getId()));
        outlaw.discard();
        var neighbour = person(5008, -150, null);
        // A peaceful neighbour forced on as target is dropped within 10 ticks.
        golem.setTarget(neighbour);
        tick(10);
        assertNotSame(neighbour, golem.getTarget());
        clear(bell, 40);
    }

    @Test
    void joinsGuardsAtTheirPaceElseWalksHome() {
        var bell = new BlockPos(5000, 64, 0);
        var village = village(bell, 60);
        var foe = TestServer.join("golem_foe", new Vec3(5030.5, 64, 8.5));
        var guard = person(5026, 0, ProfessionsMCA.GUARD);
        // A guard with base speed 0.6 leads the golem to 0.45, the value checked below.
        guard.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.6);
        var golem = spawn(EntityType.IRON_GOLEM, 5004, 0);
        // Sets the guard's attack target on the joined player each tick, up to 10 ticks, until the
        // golem takes the same target.
        for (int i = 0; i < 10 && golem.getTarget() != foe; i++) {
            guard.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, foe);
            tick(1);
        }
        assertSame(foe, golem.getTarget());
        assertEquals(0.45, golem.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        // The player is moved far off and the guard is removed.
        foe.setPos(new Vec3(5500, 64, 0));
        guard.discard();
        // A second golem, 45 blocks south of the bell and tagged to the same village, must be back
        // under z 43 after 60 ticks.
        var stray = spawn(EntityType.IRON_GOLEM, 5000, 45);
        stray.addTag("mca_golem_home:" + village.getId());
        tick(60);
        assertTrue(stray.getZ() < 43);
        clear(bell, 60);
    }

    @Test
    void raiderGolemsHuntVillagersRavagersSpareThem() {
        var at = site(5060, 100, 10);
        var raider = spawn(EntityType.IRON_GOLEM, 5060, 100);
        raider.addTag(GolemAllies.RAIDER);
        var person = person(5066, 100, null);
        var guard = person(5049, 100, ProfessionsMCA.GUARD);
        var idle = spawn(EntityType.IRON_GOLEM, 5052, 100);
        idle.addTag(GolemAllies.RAIDER);
        // The idle raider, with AI off, is 3 blocks from the guard against the active raider's 11.
        // It is the one the guard records as its enemy.
        idle.setNoAi(true);
        tick(11);
        assertSame(person, raider.getTarget());
        assertSame(idle, guard.getBrain().getMemory(MemoryModuleTypeMCA.NEAREST_GUARD_ENEMY).orElseThrow());
        var ravager = spawn(EntityType.RAVAGER, 5056, 100);
        // The ravager refuses the raider golem at once: setTarget leaves its target null.
        ravager.setTarget(raider);
        assertNull(ravager.getTarget());
        assertFalse(ravager.canAttack(raider));
        clear(at, 12);
    }
}
