package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.*;
import net.minecraft.world.item.trading.*;

import org.junit.jupiter.api.*;

class VillagerTradingTest {
    @AfterEach
    void clean() {
        clear();
    }

    private static VillagerEntityMCA seller(int x, ItemStack ware, int price) {
        flat(at(x, -100), 8);
        var seller = person(at(x, -100), VillagerProfession.ARMORER);
        seller.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, price), ware, 4, 0, 0));
        return seller;
    }

    @Test
    void aVillagerBuysBetterArmour() {
        VillagerEntityMCA seller = seller(6100, new ItemStack(Items.IRON_CHESTPLATE), 5), buyer = farmer(at(6102, -100));
        seller.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 1), new ItemStack(Items.BREAD), 4, 0, 0));
        buyer.getInventory().addItem(new ItemStack(Items.EMERALD, 7));
        waitFor(240, () -> buyer.getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE));
        assertEquals(2, buyer.getInventory().countItem(Items.EMERALD));
        assertEquals(5, seller.getInventory().countItem(Items.EMERALD));
        assertEquals(0, buyer.getInventory().countItem(Items.BREAD));
    }

    @Test
    void droppedEmeraldsBuyATrade() {
        var seller = seller(6130, new ItemStack(Items.BREAD, 3), 2);
        ServerPlayer player = player("customer", at(6131, -100));
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), new ItemStack(Items.EMERALD, 3));
        ItemEntity emeralds = player.drop(true);
        waitFor(40, () -> emeralds.getItem().getCount() == 1);
        assertTrue(L.getEntitiesOfClass(ItemEntity.class, seller.getBoundingBox().inflate(4), item -> item.getItem().is(Items.BREAD)).size() == 1
                || player.getInventory().countItem(Items.BREAD) == 3);
        assertEquals(1, seller.getOffers().getFirst().getUses());
        away(player);
    }
}
