/*
 * Marks the jeg gun mod as installed and arms a guard with a sword, with a gun in its inventory.
 * The guard must switch to the gun, reload and shoot a zombie ten blocks away. It must then stop
 * firing once a still villager stands between them. The mod flag is set back to off at the end.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.compat.Mods;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import ttv.migami.jeg.item.GunItem;

class GunAttackTaskTest {
    @Test
    void aGuardTakesASuppliedGunReloadsAndShootsButHoldsFireWithSomeoneInTheWay() {
        Mods.installed("jeg", true);
        BlockPos center = BrainKit.area();
        VillagerEntityMCA guard = BrainKit.person(center, ProfessionsMCA.GUARD);
        guard.setItemInHand(guard.getDominantHand(), new ItemStack(Items.IRON_SWORD));
        guard.getInventory().addItem(new ItemStack(new GunItem(new Item.Properties())));
        Zombie zombie = BrainKit.mob(EntityType.ZOMBIE, center.offset(10, 0, 0), true);
        // Reload (20 ticks) fills two rounds of 4 damage, fired 10 ticks apart.
        assertTrue(BrainKit.tickUntil(() -> zombie.getHealth() <= 12.0f, 80));
        // The bystander stands at five blocks, halfway along the straight line from the guard to
        // the zombie.
        VillagerEntityMCA bystander = BrainKit.person(center.offset(5, 0, 0));
        bystander.setNoAi(true);
        float health = zombie.getHealth();
        TestServer.tick(60);
        // Unchanged health after 60 ticks, long enough for several reloads and shots, shows no
        // round hit the zombie while the line was blocked.
        assertEquals(health, zombie.getHealth());
        zombie.discard();
        bystander.discard();
        Mods.installed("jeg", false);
    }
}
