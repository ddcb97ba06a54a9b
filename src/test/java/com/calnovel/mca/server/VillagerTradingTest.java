package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VillagerTradingTest {
    @AfterEach
    void clean() {
        clear();
    }

    private VillagerEntityMCA seller(int x, ItemStack ware, int price) {
        TestServer.flat(at(x, -100), 8);
        VillagerEntityMCA seller = person(at(x, -100), job(VillagerProfession.ARMORER));
        seller.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, price), ware, 4, 0, 0.0f));
        return seller;
    }

    @Test
    void aVillagerWithEmeraldsBuysBetterArmourFromANeighbour() {
        VillagerEntityMCA seller = seller(6100, new ItemStack(Items.IRON_CHESTPLATE), 5);
        seller.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 1), new ItemStack(Items.BREAD), 4, 0, 0.0f));
        VillagerEntityMCA buyer = person(at(6102, -100), job(VillagerProfession.FARMER));
        buyer.getInventory().addItem(new ItemStack(Items.EMERALD, 7));
        assertTrue(until(240, () -> buyer.getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE)));
        assertEquals(2, buyer.getInventory().countItem(Items.EMERALD));
        assertEquals(5, seller.getInventory().countItem(Items.EMERALD));
        assertEquals(0, buyer.getInventory().countItem(Items.BREAD));
    }

    @Test
    void emeraldsDroppedAtAVillagersFeetBuyATradeThrownBack() {
        VillagerEntityMCA seller = seller(6130, new ItemStack(Items.BREAD, 3), 2);
        ServerPlayer player = TestServer.join("work_customer", Vec3.atBottomCenterOf(at(6131, -100)));
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), new ItemStack(Items.EMERALD, 3));
        ItemEntity emeralds = player.drop(true);
        assertTrue(until(40, () -> emeralds.getItem().getCount() == 1));
        assertTrue(L.getEntitiesOfClass(ItemEntity.class, seller.getBoundingBox().inflate(4), item -> item.getItem().is(Items.BREAD)).size() == 1
                || player.getInventory().countItem(Items.BREAD) == 3);
        assertEquals(1, seller.getOffers().getFirst().getUses());
        player.teleportTo(6131.5, 64, 300);
    }
}
