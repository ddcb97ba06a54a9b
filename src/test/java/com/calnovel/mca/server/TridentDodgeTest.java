package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.*;

import org.junit.jupiter.api.*;

class TridentDodgeTest {
    @AfterEach
    void clean() {
        clear();
    }

    /** A villager with a trident flying at it from 8 blocks west. */
    private static VillagerEntityMCA target(int z, LivingEntity thrower) {
        flat(at(6150, z), 10);
        var person = farmer(at(6150, z));
        ThrownTrident trident = new ThrownTrident(L, thrower, new ItemStack(Items.TRIDENT));
        trident.setPos(6142.5, 65, z + 0.5);
        trident.setDeltaMovement(2, 0, 0);
        L.addFreshEntity(trident);
        tick(1);
        trident.discard();
        return person;
    }

    @Test
    void aVillagerSidestepsATrident() {
        var person = target(150, spawn(EntityType.DROWNED, at(6140, 150)));
        assertEquals(1.15f, person.getBrain().getMemory(MemoryModuleType.WALK_TARGET).orElseThrow().getSpeedModifier());
        assertNotEquals(0, person.getDeltaMovement().z);
    }
}
