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

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.MerchantContainer;
import net.minecraft.world.inventory.MerchantResultSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MedicalInsuranceTest {
    private static final BlockPos BELL = at(6400, 0);

    @AfterEach
    void clean() {
        clear(BELL);
    }

    private VillagerEntityMCA cleric() {
        VillagerEntityMCA cleric = person(BELL.offset(4, 0, 0), job(VillagerProfession.CLERIC));
        cleric.getResidency().setHomeVillage(village(BELL));
        return cleric;
    }

    private static boolean policyOffered(VillagerEntityMCA cleric) {
        return cleric.getOffers().stream().anyMatch(offer -> MedicalInsurance.isPolicy(offer.getResult()));
    }

    @Test
    void buyingThePolicyRecordsItConsumesThePaperAndHidesTheOffer() {
        VillagerEntityMCA cleric = cleric();
        ServerPlayer player = TestServer.join("work_buyer", Vec3.atCenterOf(BELL));
        cleric.setTradingPlayer(player);
        assertTrue(policyOffered(cleric));
        MerchantContainer slots = new MerchantContainer(cleric);
        slots.setItem(0, new ItemStack(Items.EMERALD, 16));
        ItemStack paper = slots.getItem(2);
        assertTrue(MedicalInsurance.isPolicy(paper));
        new MerchantResultSlot(player, cleric, slots, 2, 0, 0).onTake(player, paper);
        assertTrue(PlayerSaveData.get(player).hasMedicalPolicy(cleric.getUUID()));
        assertTrue(paper.isEmpty() && slots.getItem(0).isEmpty());
        cleric.setTradingPlayer(null);
        cleric.setTradingPlayer(player);
        assertFalse(policyOffered(cleric));
        cleric.setTradingPlayer(null);
    }

    @Test
    void theRequestShowsTheCoverAndOpensTheDetails() {
        VillagerEntityMCA cleric = cleric();
        ServerPlayer player = TestServer.join("work_viewer", Vec3.atCenterOf(BELL));
        PlayerSaveData.get(player).insureWith(cleric.getUUID());
        Minecraft client = TestServer.client(player);
        Network.sendToServer(new MedicalInsuranceRequest());
        assertEquals("mca.insurance.active", ((TranslatableContents) player.getReceivedOverlays().getLast().getContents()).getKey());
        assertInstanceOf(MedicalInsuranceScreen.class, client.gui.screen());
        CompoundTag policy = ((MedicalInsuranceResponse) player.getReceivedPayloads().getLast()).data().getListOrEmpty("Policies").getCompound(0).orElseThrow();
        assertEquals("active", policy.getStringOr("Status", ""));
        assertFalse(policy.getBooleanOr("Family", true));
        client.gui.setScreen(null);
    }

    @Test
    void aClericTreatsAnInsuredPlayerButNotAStranger() {
        VillagerEntityMCA cleric = cleric();
        ServerPlayer stranger = TestServer.join("work_stranger", Vec3.atBottomCenterOf(BELL.offset(8, 0, 0)));
        ServerPlayer insured = TestServer.join("work_patient", Vec3.atBottomCenterOf(BELL.offset(-8, 0, 0)));
        PlayerSaveData.get(insured).insureWith(cleric.getUUID());
        stranger.setHealth(6);
        assertFalse(until(40, () -> MedicalInsurance.isHelping(cleric)));
        insured.setHealth(6);
        assertTrue(until(40, () -> MedicalInsurance.isHelping(cleric)));
        assertTrue(until(400, () -> insured.getHealth() > 6));
        stranger.setHealth(20);
        insured.setHealth(20);
    }
}
