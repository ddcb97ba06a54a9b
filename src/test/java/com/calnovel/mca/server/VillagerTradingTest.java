/*
 * Tests villagers buying things, both from another villager and with emeralds a player drops.
 * seller flattens the ground and adds one offer to an armorer: price emeralds for one ware, at
 * most 4 uses, with 0 xp and a price multiplier of 0. clean runs Work.clear after every test.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.entity.VillagerEntityMCA;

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

    private static VillagerEntityMCA seller(int x, Item ware, int price) {
        flat(at(x, -100), 8);
        var seller = person(at(x, -100), VillagerProfession.ARMORER);
        seller.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, price), new ItemStack(ware), 4, 0, 0));
        return seller;
    }

    @Test
    void aVillagerBuysBetterArmour() {
        var seller = seller(6100, Items.IRON_CHESTPLATE, 5);
        // The buyer has 7 emeralds; at a price of 5 it should keep 2 and the seller should end
        // with 5.
        var buyer = farmer(at(6102, -100));
        buyer.getInventory().addItem(new ItemStack(Items.EMERALD, 7));
        // It wears a worn-out chestplate, which goes into its inventory.
        ItemStack worn = new ItemStack(Items.IRON_CHESTPLATE);
        // The worn plate's max damage drops to 100, so an iron chestplate with its usual 240 in
        // the chest slot is the one just bought; waitFor allows up to 240 ticks.
        worn.set(net.minecraft.core.component.DataComponents.MAX_DAMAGE, 100);
        buyer.setItemSlot(EquipmentSlot.CHEST, worn);
        waitFor(240, () -> buyer.getItemBySlot(EquipmentSlot.CHEST).getMaxDamage() == 240);
        assertEquals(2, buyer.getInventory().countItem(Items.EMERALD));
        assertEquals(5, seller.getInventory().countItem(Items.EMERALD));
        assertEquals(1, buyer.getInventory().countItem(Items.IRON_CHESTPLATE), "one payment, one chestplate, the old one kept");
    }

    @Test
    void droppedEmeraldsBuyATrade() {
        var seller = seller(6130, Items.BREAD, 2);
        var player = player("customer", at(6131, -100));
        // drop(true) throws the whole stack of 3 from the selected slot; the seller takes 2 for
        // the bread and leaves 1.
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), new ItemStack(Items.EMERALD, 3));
        var emeralds = player.drop(true);
        waitFor(40, () -> emeralds.getItem().getCount() == 1);
        assertEquals(1, seller.getOffers().getFirst().getUses());
        // The bread counts either in the player's inventory or still lying within 4 blocks of the
        // seller.
        assertTrue(player.getInventory().countItem(Items.BREAD) == 1
                || !L.getEntitiesOfClass(ItemEntity.class, seller.getBoundingBox().inflate(4), item -> item.getItem().is(Items.BREAD)).isEmpty());
        away(player);
    }
}
