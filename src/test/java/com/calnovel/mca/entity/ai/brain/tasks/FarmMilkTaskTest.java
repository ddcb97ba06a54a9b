package com.calnovel.mca.entity.ai.brain.tasks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class FarmMilkTaskTest {
    @Test
    void aFarmerAtWorkMilksACowAndBringsTheMilkToAHungryBaby() {
        BlockPos center = BrainKit.area();
        BrainKit.at(3000, () -> {
            VillagerEntityMCA farmer = BrainKit.person(center, BrainKit.profession(VillagerProfession.FARMER));
            farmer.getInventory().addItem(new ItemStack(Items.BUCKET));
            VillagerEntityMCA baby = BrainKit.person(center.offset(-6, 0, 0), BrainKit.profession(VillagerProfession.NONE));
            baby.setAge(-23000);
            CompoundTag data = new CompoundTag();
            CompoundTag mca = new CompoundTag();
            mca.putLong("lastAte", -20000L);
            data.put("MCAData", mca);
            baby.syncFromEditor(data);
            baby.setNoAi(true);
            Cow cow = BrainKit.mob(EntityType.COW, center.offset(6, 0, 0), true);
            TestServer.tick(1);
            assertTrue(baby.needsMilk());
            assertTrue(BrainKit.tickUntil(() -> BrainKit.carries(baby, Items.MILK_BUCKET), 300));
            assertTrue(farmer.getInventory().isEmpty());
            cow.discard();
        });
    }
}
