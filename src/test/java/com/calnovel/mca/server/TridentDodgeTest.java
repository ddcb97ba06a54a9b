/*
 * A trident thrown by a drowned flies along +x at 2 blocks per tick toward a farmer. After one
 * tick the farmer has a walk target at speed 1.15 and has moved sideways on z.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.*;

import org.junit.jupiter.api.Test;

class TridentDodgeTest {
    @Test
    void aVillagerSidestepsATrident() {
        flat(at(6150, 150), 10);
        var person = farmer(at(6150, 150));
        var trident = new ThrownTrident(L, spawn(EntityType.DROWNED, at(6140, 150)), new ItemStack(Items.TRIDENT));
        trident.setPos(6142.5, 65, 150.5);
        trident.setDeltaMovement(2, 0, 0);
        L.addFreshEntity(trident);
        tick(1);
        // The trident is discarded once the dodge has been checked, so it cannot go on to hit the
        // farmer or linger.
        trident.discard();
        assertEquals(1.15f, person.getBrain().getMemory(MemoryModuleType.WALK_TARGET).orElseThrow().getSpeedModifier());
        // A nonzero z velocity shows the dodge goes across the trident's x path, not along it.
        assertNotEquals(0, person.getDeltaMovement().z);
        clear();
    }
}
