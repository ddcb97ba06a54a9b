/*
 * Checks the milk route at day time 3000. A farmer holding one empty bucket has a cow six blocks
 * one way and a poisoned villager six blocks the other. Within 300 ticks the farmer must fill the
 * bucket at the cow and hand the milk bucket over, leaving its own inventory empty.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class FarmMilkTaskTest {
    @Test
    void aFarmerAtWorkMilksACowAndBringsTheMilkToAPoisonedVillager() {
        BlockPos center = BrainKit.area();
        BrainKit.at(3000, () -> {
            VillagerEntityMCA farmer = BrainKit.person(center, VillagerProfession.FARMER);
            farmer.getInventory().addItem(new ItemStack(Items.BUCKET));
            VillagerEntityMCA poisoned = BrainKit.person(center.offset(-6, 0, 0));
            poisoned.addEffect(new MobEffectInstance(MobEffects.POISON, 2000));
            // With no AI the poisoned villager stays where it was placed, so the milk only reaches
            // it if the farmer carries it over.
            poisoned.setNoAi(true);
            Cow cow = BrainKit.mob(EntityType.COW, center.offset(6, 0, 0), true);
            TestServer.tick(1);
            // needsMilk must hold before the wait starts, so the delivery is known to answer the
            // poison.
            assertTrue(poisoned.needsMilk());
            assertTrue(BrainKit.tickUntil(() -> BrainKit.carries(poisoned, Items.MILK_BUCKET), 300));
            // An empty inventory shows the bucket was given away, not kept alongside a second one.
            assertTrue(farmer.getInventory().isEmpty());
            cow.discard();
        });
    }
}
