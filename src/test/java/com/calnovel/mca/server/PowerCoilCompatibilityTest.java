/*
 * Checks that a farmer villager uses the Power Coils items it carries. At 10 health it moves a
 * regeneration coil from its inventory into its opposing slot, trading places with the torch
 * there, and heals to 12. Once healed and given somewhere to walk, it gains Speed at amplifier 3.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.compat.Mods;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.memory.*;
import net.minecraft.world.item.*;

import org.junit.jupiter.api.Test;

class PowerCoilCompatibilityTest {
    /** A coil of the Power Coils mod (installed here). */
    private static Item coil(String path) {
        // Every lookup switches the mod on first, so the registry is asked for pcoil ids with the
        // mod installed; the test switches it off again at its end.
        Mods.installed("pcoil", true);
        return BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("pcoil", path));
    }

    @Test
    void villagersUseTheirCoils() {
        flat(at(6550, 150), 12);
        var person = farmer(at(6550, 150));
        person.getInventory().addItem(new ItemStack(coil("regeneration_coil")));
        person.getInventory().addItem(new ItemStack(coil("speed_coil")));
        person.setItemSlot(person.getOpposingSlot(), new ItemStack(Items.TORCH));
        // Starting from 10 lets the later wait see the healing, since 10 must rise to exactly 12.
        person.setHealth(10);
        waitFor(10, () -> person.getItemBySlot(person.getOpposingSlot()).is(coil("regeneration_coil")));
        // The coil and the torch change places: each is kept (and saved) once.
        assertFalse(person.getInventory().getItems().stream().anyMatch(stack -> stack.is(coil("regeneration_coil"))));
        assertTrue(person.getInventory().getItems().stream().anyMatch(stack -> stack.is(Items.TORCH)));
        waitFor(20, () -> person.getHealth() == 12);
        person.setHealth(20);
        // A walk target gives the healed villager somewhere to go, and the test then expects the
        // speed coil's Speed effect.
        person.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(at(6560, 150), 0.5f, 0));
        waitFor(10, () -> person.hasEffect(MobEffects.SPEED));
        assertEquals(3, person.getEffect(MobEffects.SPEED).getAmplifier());
        clear();
        Mods.installed("pcoil", false);
    }
}
