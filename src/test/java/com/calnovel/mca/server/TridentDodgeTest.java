package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TridentDodgeTest {
    @AfterEach
    void clean() {
        clear();
    }

    private VillagerEntityMCA target(int z, LivingEntity thrower) {
        TestServer.flat(at(6150, z), 10);
        VillagerEntityMCA person = person(at(6150, z), job(VillagerProfession.FARMER));
        ThrownTrident trident = new ThrownTrident(L, thrower, new ItemStack(Items.TRIDENT));
        trident.setPos(6142.5, 65, z + 0.5);
        trident.setDeltaMovement(2, 0, 0);
        L.addFreshEntity(trident);
        TestServer.tick(1);
        trident.discard();
        return person;
    }

    @Test
    void aVillagerSidestepsATridentThrownAtIt() {
        VillagerEntityMCA person = target(150, spawn(EntityType.DROWNED, at(6140, 150)));
        assertEquals(1.15f, person.getBrain().getMemory(MemoryModuleType.WALK_TARGET).orElseThrow().getSpeedModifier());
        assertNotEquals(0, person.getDeltaMovement().z);
    }

    @Test
    void aTridentFromAFriendlyVillagerIsNotDodged() {
        VillagerEntityMCA person = target(180, person(at(6140, 180), job(VillagerProfession.FARMER)));
        assertTrue(person.getBrain().getMemory(MemoryModuleType.WALK_TARGET).isEmpty());
    }
}
