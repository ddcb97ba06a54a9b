package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;

import loader.Loader;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class PowerCoilCompatibilityTest {
    /** A coil of the Power Coils mod, installed for this test. */
    private static ItemStack coil(String path) {
        Loader.startMod("pcoil");
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("pcoil", path)));
    }

    @Test
    void aHurtVillagerHoldsItsRegenerationCoilAndAWalkerItsSpeedCoil() {
        TestServer.flat(at(6550, 150), 12);
        VillagerEntityMCA person = person(at(6550, 150), job(VillagerProfession.FARMER));
        person.setItemSlot(person.getOpposingSlot(), new ItemStack(Items.BREAD));
        person.getInventory().addItem(coil("regeneration_coil"));
        person.getInventory().addItem(coil("speed_coil"));
        person.setHealth(10);
        assertTrue(until(10, () -> person.getItemBySlot(person.getOpposingSlot()).is(coil("regeneration_coil").getItem())));
        assertTrue(until(20, () -> person.getHealth() > 10));
        person.setHealth(20);
        person.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(at(6560, 150), 0.5f, 0));
        assertTrue(until(10, () -> person.hasEffect(MobEffects.SPEED)));
        // The mod's speed coil setting (level 4) gives amplifier 3.
        assertEquals(3, person.getEffect(MobEffects.SPEED).getAmplifier());
        person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        person.getNavigation().stop();
        assertTrue(until(10, () -> person.getItemBySlot(person.getOpposingSlot()).is(Items.BREAD)));
        clear();
    }
}
