/*
 * Checks that an anvil killing a zombie gives a nearby player the hostile_mob_squasher event only
 * when that zombie was targeting a guard. A zombie with no target, killed the same way, earns
 * nothing.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.registry.*;

import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

class AnvilSquashAdvancementTest {
    @Test
    void anAnvilKillNearAGuardEarnsTheAdvancement() {
        flat(at(6300, 150), 6);
        var player = player("smith", at(6305, 150));
        // A zombie with no target is crushed first, giving the case that must not count.
        spawn(EntityType.ZOMBIE, at(6300, 154)).hurtServer(L, L.damageSources().anvil(null), 100);
        assertFalse(CriterionMCA.GENERIC_EVENT.hasEvent(player, "hostile_mob_squasher"));
        var zombie = spawn(EntityType.ZOMBIE, at(6300, 150));
        // Targeting a guard person is what turns the second anvil kill into the advancement.
        zombie.setTarget(person(at(6302, 150), ProfessionsMCA.GUARD));
        zombie.hurtServer(L, L.damageSources().anvil(null), 100);
        assertTrue(CriterionMCA.GENERIC_EVENT.hasEvent(player, "hostile_mob_squasher"));
        away(player);
        clear();
    }
}
