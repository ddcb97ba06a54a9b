/*
 * Tests combat shouts. A guard near a zombie with no AI must be heard shouting an attack line
 * within 40 ticks. A golem given the zombie as its target shouts after one tick. The guard's
 * shouts are repeated until a block display appears above the zombie. That anvil takes 6 health,
 * falls 0.4 blocks per tick and is removed after two more ticks.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Creatures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class TacticalCommandsTest {
    @Test
    void guardBattleCry() {
        var at = site(5960, -100, 8);
        var player = listener("battle_witness", 5960, -96);
        var guard = person(5960, -100, ProfessionsMCA.GUARD);
        spawn(EntityType.ZOMBIE, 5964, -100).setNoAi(true);
        // Runs at most 40 ticks and stops as soon as the line is heard. The assertion after the
        // loop catches a timeout.
        for (int i = 0; i < 40 && !heard(player, "villager.attack/"); i++) tick(1);
        assertTrue(heard(player, "villager.attack/"));
        clear(at, 8);
    }

    @Test
    void golemShoutAndAnvil() {
        var at = site(5970, 0, 8);
        var player = listener("battle_witness", 5970, 4);
        var golem = spawn(EntityType.IRON_GOLEM, 5970, 0);
        var zombie = spawn(EntityType.ZOMBIE, 5974, 0);
        zombie.setNoAi(true);
        golem.setTarget(zombie);
        tick(1);
        assertTrue(heard(player, "villager.attack/"));
        var guard = person(5966, 0, ProfessionsMCA.GUARD);
        guard.setTarget(zombie);
        var above = new AABB(zombie.blockPosition()).inflate(1, 3, 1);
        // Up to 400 shouts, stopping when a block display appears within one block sideways and
        // three vertically of the zombie. Health is refilled before each shout, so the later
        // 6-point drop comes only from the shout that spawned the anvil.
        for (int i = 0; i < 400 && level().getEntitiesOfClass(Display.BlockDisplay.class, above).isEmpty(); i++) {
            zombie.setHealth(zombie.getMaxHealth());
            TacticalCommands.shout(guard);
        }
        Display.BlockDisplay anvil = level().getEntitiesOfClass(Display.BlockDisplay.class, above).getFirst();
        assertEquals(zombie.getMaxHealth() - 6, zombie.getHealth());
        double y = anvil.getY();
        tick(1);
        // After one tick the anvil is exactly 0.4 blocks lower, within a tolerance of 1e-6.
        assertEquals(y - 0.4, anvil.getY(), 1e-6);
        // Gone once its own tick count reaches 2 (the stand-in counts a tick at its start).
        tick(2);
        assertTrue(anvil.isRemoved());
        clear(at, 8);
    }
}
