/*
 * Tests horse help for villagers. A villager carrying a saddle tames and saddles a nearby wild
 * horse. This is recorded in the saved data mca_horse_help under Owned as rider UUID to horse
 * UUID, and the entry goes when the horse dies. In the second test a villager threatened by a foe
 * asks a horse's owner to lend the horse. The owner accepts once by command, and the villager
 * returns the horse after the threat is gone.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Creatures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.junit.jupiter.api.Test;

class HorseHelpTest {
    private static CompoundTag owned() {
        // Saves the existing mca_horse_help data into a fresh tag and reads its Owned compound,
        // keyed by the rider's UUID string with the horse's UUID string as value.
        return level().getDataStorage().computeIfAbsent(new SavedDataType<>("mca_horse_help", () -> null, (tag, provider) -> null))
                .save(new CompoundTag(), level().registryAccess()).getCompoundOrEmpty("Owned");
    }

    @Test
    void tamesWildHorse() {
        var at = site(5800, -120, 16);
        var rider = person(5800, -120, null);
        rider.getInventory().addItem(new ItemStack(Items.SADDLE));
        var horse = spawn(EntityType.HORSE, 5805, -120);
        // The villager has up to 2400 iterations to reach and tame the horse.
        for (int i = 0; i < 2400 && !horse.isTamed(); i++) tick(1);
        assertEquals(rider.getUUID(), horse.getOwnerReference().getUUID());
        assertTrue(horse.isSaddled());
        assertEquals(horse.getUUID().toString(), owned().getStringOr(rider.getUUID().toString(), ""));
        // 1000 damage kills the horse, which must remove the rider's entry from Owned.
        horse.hurtServer(level(), level().damageSources().generic(), 1000);
        assertFalse(owned().contains(rider.getUUID().toString()));
        clear(at, 16);
    }

    @Test
    void borrowsAndReturnsHorse() {
        var at = site(5840, 40, 20);
        var owner = listener("horse_owner", 5844, 44);
        var person = person(5840, 40, null);
        var horse = spawn(EntityType.HORSE, 5843, 40);
        horse.tameWithName(owner);
        horse.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(Items.SADDLE));
        var foe = spawn(EntityType.ZOMBIE, 5840, 52);
        // The zombie stays frozen 12 blocks away as a standing threat; the villager's target is
        // reset to it on each iteration until the owner hears the borrow request.
        foe.setNoAi(true);
        foe.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(1.0);
        for (int i = 0; i < 40 && !heard(owner, "mca.horse.borrow.request"); i++) {
            person.setTarget(foe);
            tick(1);
        }
        assertTrue(heard(owner, "mca.horse.borrow.request"));
        var commands = TestServer.SERVER.getCommands();
        // The first yes returns 1 and the repeat returns 0, so one request can be granted only
        // once.
        assertEquals(1, commands.performPrefixedCommand(owner.createCommandSourceStack(), "/mca horseLoan yes " + person.getUUID()));
        assertTrue(heard(owner, "mca.horse.borrow.allowed"));
        assertEquals(0, commands.performPrefixedCommand(owner.createCommandSourceStack(), "/mca horseLoan yes " + person.getUUID()));
        // Removing the foe ends the threat; the villager then has up to 600 iterations to give the
        // horse back.
        foe.discard();
        for (int i = 0; i < 600 && !heard(owner, "mca.horse.borrow.returned"); i++) tick(1);
        assertTrue(heard(owner, "mca.horse.borrow.returned"));
        assertFalse(person.isPassenger());
        clear(at, 20);
    }
}
