/*
 * Tests social features for vanilla mobs. A wandering trader gets a family-tree name whose first
 * name becomes its custom name, and right-clicking it sends OpenNativeSocial with that name.
 * Orders go from a client through InteractionCommandMessage. stay closes the GUI and move starts
 * movement or conversation. A piglin takes sethome then follow, gift moves one bread into the
 * mob's profile and raises hearts, and trade opens trading. The villager editor reads NativeHearts
 * and writes NativeName and NativeAge; a negative age makes a piglin a baby that later grows up.
 */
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

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

import org.junit.jupiter.api.Test;

class NativeSocialTest {
    /**
     * The full name comes from the FamilyTree entry for the mob's UUID, and the call throws when
     * the mob has no entry.
     */
    private static String name(Entity mob) {
        return FamilyTree.get(level()).getOrEmpty(mob.getUUID()).orElseThrow().getName();
    }

    private static void order(Entity mob, String command) {
        // Sends the command for the mob's entity id with an empty third argument; each test calls
        // TestServer.client(player) before sending.
        Network.sendToServer(new InteractionCommandMessage(mob.getId(), command, ""));
    }

    @Test
    void talkAndOrder() {
        var at = site(5560, -150, 6);
        var player = listener("native_talker", 5560, -148);
        var trader = spawn(EntityType.WANDERING_TRADER, 5560, -150);
        // 40 ticks give the trader time to be named.
        tick(40);
        var full = name(trader);
        assertFalse(FamilyNames.lastName(full).isBlank());
        assertEquals(FamilyNames.firstName(full), trader.getCustomName().getString());
        assertTrue(trader.interact(player, InteractionHand.MAIN_HAND).consumesAction());
        var open = received(player, OpenNativeSocial.class);
        // The packet must be for this trader, and the NativeName it carries must be a prefix of
        // the full name.
        assertTrue(open.entity() == trader.getId() && full.startsWith(open.data().getStringOr("NativeName", "-")));
        TestServer.client(player);
        order(trader, "stay");
        assertEquals(OpenGuiRequest.Type.CLOSE, received(player, OpenGuiRequest.class).gui());
        order(trader, "move");
        assertTrue(NativeSocial.hasMovementOrConversation(trader));
        clear(at, 6);
    }

    @Test
    void piglinFollowsAndSetsHome() {
        var at = site(5600, -50, 6);
        bed(at.offset(3, 0, 0));
        var player = listener("native_talker", 5600.5, -48.5);
        var piglin = spawn(EntityType.PIGLIN, 5600, -52);
        tick(1);
        TestServer.client(player);
        for (String order : new String[]{"sethome", "follow"}) {
            // Each order is preceded by an interact with the piglin.
            piglin.interact(player, InteractionHand.MAIN_HAND);
            order(piglin, order);
        }
        // The home is the bed placed 3 blocks east of the site.
        assertEquals(at.offset(3, 0, 0), OverworldPiglins.getHome(piglin));
        assertTrue(heard(player, "interaction.sethome.success"));
        // After sethome and follow the piglin's custom name ends with a closing parenthesis.
        assertTrue(piglin.getCustomName().getString().endsWith(")"));
        clear(at, 6);
    }

    @Test
    void editorNamesAndAges() {
        var at = site(5640, 50, 6);
        var player = listener("native_editor", 5640, 52);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemsMCA.VILLAGER_EDITOR));
        var golem = spawn(EntityType.IRON_GOLEM, 5640, 50);
        var piglin = spawn(EntityType.PIGLIN, 5642, 50);
        tick(1);
        TestServer.client(player);
        Network.sendToServer(new GetVillagerRequest(golem.getUUID()));
        assertTrue(received(player, GetVillagerResponse.class).data().contains("NativeHearts"));
        CompoundTag edit = new CompoundTag();
        edit.putString("NativeName", "Edith Stone");
        // NativeAge -30 must make the piglin a baby with a negative age right after the sync, and
        // grown again after 60 ticks.
        edit.putInt("NativeAge", -30);
        Network.sendToServer(new VillagerEditorSyncRequest("sync", golem.getUUID(), edit));
        // The same edit tag is sent again for the piglin.
        assertEquals("Edith Stone", name(golem));
        Network.sendToServer(new VillagerEditorSyncRequest("sync", piglin.getUUID(), edit));
        assertTrue(piglin.isBaby() && NativeSocial.age(piglin) < 0);
        tick(60);
        assertFalse(piglin.isBaby());
        clear(at, 6);
    }

    @Test
    void giftThenTrade() {
        var at = site(5560, 100, 6);
        var player = listener("native_giver", 5560, 102);
        var trader = spawn(EntityType.WANDERING_TRADER, 5560, 100);
        // One emerald buys one bread, up to 4 uses, so the trade order has an offer to open.
        trader.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 1), new ItemStack(Items.BREAD), 4, 0, 0));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD, 2));
        TestServer.client(player);
        trader.interact(player, InteractionHand.MAIN_HAND);
        order(trader, "gift");
        // The gift takes one of the two bread from the player's hand.
        assertEquals(1, player.getMainHandItem().getCount());
        // resolve gives the profile that holds the trader's hearts and inventory.
        var profile = NativeSocial.resolve(player, trader.getUUID());
        assertTrue(profile.getVillagerBrain().getMemoriesForPlayer(player).getHearts() > 0);
        assertEquals(1, profile.getInventory().countItem(Items.BREAD));
        assertEquals(OpenGuiRequest.Type.CLOSE, received(player, OpenGuiRequest.class).gui());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        trader.interact(player, InteractionHand.MAIN_HAND);
        order(trader, "trade");
        assertSame(player, trader.getTradingPlayer());
        clear(at, 6);
    }
}
