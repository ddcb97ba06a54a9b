package com.calnovel.mca.server;

import static com.calnovel.mca.server.Creatures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.FamilyNames;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.GetVillagerRequest;
import com.calnovel.mca.network.c2s.InteractionCommandMessage;
import com.calnovel.mca.network.c2s.VillagerEditorSyncRequest;
import com.calnovel.mca.network.s2c.GetVillagerResponse;
import com.calnovel.mca.network.s2c.OpenGuiRequest;
import com.calnovel.mca.network.s2c.OpenNativeSocial;
import com.calnovel.mca.registry.ItemsMCA;
import com.calnovel.mca.server.world.data.FamilyTree;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class NativeSocialTest {
    @Test
    void talkingToAWanderingTraderOpensTheScreenAndItsOrdersCloseIt() {
        BlockPos at = site(5560, -150, 6);
        var player = listener("native_talker", 5560, -148);
        var villager = spawn(EntityType.WANDERING_TRADER, 5560, -150);
        TestServer.tick(40);
        String full = FamilyTree.get(level()).getOrEmpty(villager.getUUID()).orElseThrow().getName();
        assertFalse(FamilyNames.lastName(full).isBlank(), "named with a surname");
        assertEquals(FamilyNames.firstName(full), villager.getCustomName().getString());
        assertTrue(villager.interact(player, InteractionHand.MAIN_HAND).consumesAction());
        OpenNativeSocial open = (OpenNativeSocial) player.getReceivedPayloads().getLast();
        assertEquals(villager.getId(), open.entity());
        assertTrue(full.startsWith(open.data().getStringOr("NativeName", "-")));
        TestServer.client(player);
        Network.sendToServer(new InteractionCommandMessage(villager.getId(), "stay", ""));
        assertEquals(OpenGuiRequest.Type.CLOSE, ((OpenGuiRequest) player.getReceivedPayloads().getLast()).gui());
        assertTrue(NativeSocial.hasMovementOrConversation(villager));
        Network.sendToServer(new InteractionCommandMessage(villager.getId(), "move", ""));
        assertTrue(NativeSocial.hasMovementOrConversation(villager), "commands need an open conversation: the stay order holds");
        clear(at, 6);
    }

    @Test
    void aResidentPiglinFollowsAndTakesTheBedNearThePlayerAsHome() {
        BlockPos at = site(5600, -50, 6);
        bed(at.offset(3, 0, 0));
        var player = listener("native_talker", 5600.5, -48.5);
        Piglin piglin = spawn(EntityType.PIGLIN, 5600, -52);
        TestServer.tick(1);
        TestServer.client(player);
        for (String order : new String[]{"sethome", "follow"}) {
            piglin.interact(player, InteractionHand.MAIN_HAND);
            Network.sendToServer(new InteractionCommandMessage(piglin.getId(), order, ""));
        }
        assertEquals(at.offset(3, 0, 0), OverworldPiglins.getHome(piglin));
        assertTrue(heard(player, "interaction.sethome.success"));
        assertTrue(piglin.getCustomName().getString().endsWith(")"), "the name shows the order");
        clear(at, 6);
    }

    @Test
    void theEditorRenamesAGolemAndAgesAPiglinThatThenGrowsUp() {
        BlockPos at = site(5640, 50, 6);
        var player = listener("native_editor", 5640, 52);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemsMCA.VILLAGER_EDITOR));
        var villager = spawn(EntityType.IRON_GOLEM, 5640, 50);
        Piglin piglin = spawn(EntityType.PIGLIN, 5642, 50);
        TestServer.tick(1);
        TestServer.client(player);
        Network.sendToServer(new GetVillagerRequest(villager.getUUID()));
        assertTrue(((GetVillagerResponse) player.getReceivedPayloads().getLast()).data().contains("NativeHearts"));
        CompoundTag edit = new CompoundTag();
        edit.putString("NativeName", "Edith Stone");
        Network.sendToServer(new VillagerEditorSyncRequest("sync", villager.getUUID(), edit));
        assertEquals("Edith Stone", FamilyTree.get(level()).getOrEmpty(villager.getUUID()).orElseThrow().getName());
        CompoundTag young = new CompoundTag();
        young.putInt("NativeAge", -30);
        Network.sendToServer(new VillagerEditorSyncRequest("sync", piglin.getUUID(), young));
        assertTrue(piglin.isBaby());
        assertTrue(NativeSocial.age(piglin) < 0);
        TestServer.tick(60);
        assertFalse(piglin.isBaby());
        clear(at, 6);
    }
}
