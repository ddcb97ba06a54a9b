/*
 * Covers medical insurance sold by a cleric of the bell village at 6400. The cleric offers a
 * policy trade. Buying it records the policy in the player's saved data and consumes both the
 * paper result and the emeralds, after which the offer disappears for that player. Paying by
 * dropping emeralds also records a policy without leaving a policy item. A client request returns
 * the cover as an overlay, a screen and response data. A cleric treats only the hurt players it
 * insures.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.client.gui.MedicalInsuranceScreen;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.MedicalInsuranceRequest;
import com.calnovel.mca.network.s2c.MedicalInsuranceResponse;
import com.calnovel.mca.server.world.data.PlayerSaveData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.*;
import net.minecraft.world.item.*;

import org.junit.jupiter.api.*;

class MedicalInsuranceTest {
    private static final BlockPos BELL = at(6400, 0);

    @AfterEach
    void clean() {
        clear(BELL);
    }

    /**
     * Each test gets a cleric 4 blocks east of the bell, with the bell's village as its home
     * village.
     */
    private static VillagerEntityMCA cleric() {
        var cleric = person(BELL.offset(4, 0, 0), VillagerProfession.CLERIC);
        cleric.getResidency().setHomeVillage(village(BELL));
        return cleric;
    }

    /**
     * True when any current offer's result is a policy item, as MedicalInsurance.isPolicy judges
     * it.
     */
    private static boolean policyOffered(VillagerEntityMCA cleric) {
        return cleric.getOffers().stream().anyMatch(offer -> MedicalInsurance.isPolicy(offer.getResult()));
    }

    @Test
    void buyingThePolicyRecordsItAndTakesThePaper() {
        var cleric = cleric();
        var player = player("buyer", BELL);
        cleric.setTradingPlayer(player);
        assertTrue(policyOffered(cleric));
        // With 16 emeralds in slot 0 the container fills result slot 2 with the paper; taking it
        // through MerchantResultSlot.onTake runs the purchase the way the trade screen would.
        var slots = new MerchantContainer(cleric);
        slots.setItem(0, new ItemStack(Items.EMERALD, 16));
        ItemStack paper = slots.getItem(2);
        new MerchantResultSlot(player, cleric, slots, 2, 0, 0).onTake(player, paper);
        assertTrue(PlayerSaveData.get(player).hasMedicalPolicy(cleric.getUUID()));
        // The paper stack is emptied and all 16 emeralds are consumed.
        assertTrue(paper.isEmpty() && slots.getItem(0).isEmpty());
        // Closing and reopening trade rebuilds the offers, and the now insured player sees no
        // policy.
        cleric.setTradingPlayer(null);
        cleric.setTradingPlayer(player);
        assertFalse(policyOffered(cleric));
        cleric.setTradingPlayer(null);
        away(player);
    }

    @Test
    void aPolicyBoughtWithDroppedEmeraldsKeepsNoPaper() {
        var cleric = cleric();
        var player = player("dropper", BELL.offset(5, 0, 0));
        // The player has seen the cleric's offers once, so the policy is among them.
        cleric.setTradingPlayer(player);
        cleric.setTradingPlayer(null);
        // drop(true) throws the whole selected stack of 16 emeralds.
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), new ItemStack(Items.EMERALD, 16));
        player.drop(true);
        waitFor(40, () -> PlayerSaveData.get(player).hasMedicalPolicy(cleric.getUUID()));
        // Two extra ticks let any policy item entity appear before the 32 block area around the
        // cleric is checked for one.
        tick(2);
        assertTrue(L.getEntitiesOfClass(ItemEntity.class, cleric.getBoundingBox().inflate(32), item -> MedicalInsurance.isPolicy(item.getItem())).isEmpty());
        away(player);
    }

    @Test
    void theRequestShowsTheCoverAndDetails() {
        var cleric = cleric();
        var player = player("viewer", BELL);
        PlayerSaveData.get(player).insureWith(cleric.getUUID());
        var client = TestServer.client(player);
        Network.sendToServer(new MedicalInsuranceRequest());
        // The key of the last overlay tells that cover is active.
        assertEquals("mca.insurance.active", ((TranslatableContents) player.getReceivedOverlays().getLast().getContents()).getKey());
        assertInstanceOf(MedicalInsuranceScreen.class, client.gui.screen());
        // The first entry under Policies in the last payload carries the Status string.
        var policy = ((MedicalInsuranceResponse) player.getReceivedPayloads().getLast()).data().getListOrEmpty("Policies").getCompound(0).orElseThrow();
        assertEquals("active", policy.getStringOr("Status", ""));
        client.gui.setScreen(null);
        away(player);
    }

    @Test
    void aClericTreatsOnlyInsuredPlayers() {
        var cleric = cleric();
        var insured = player("patient", BELL.offset(-8, 0, 0));
        insured.setHealth(6);
        // While the player is uninsured, the cleric must not start helping at any point within 40
        // ticks.
        assertFalse(until(40, () -> MedicalInsurance.isHelping(cleric)));
        PlayerSaveData.get(insured).insureWith(cleric.getUUID());
        waitFor(40, () -> MedicalInsurance.isHelping(cleric));
        // Once insured, the player at health 6 must be healed above 6 within 400 ticks.
        waitFor(400, () -> insured.getHealth() > 6);
        insured.setHealth(20);
    }
}
