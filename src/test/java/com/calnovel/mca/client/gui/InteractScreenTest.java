/*
 * Covers the right-click on a person and the screen that opens on this JVM's client, whose buttons
 * are pressed by their label or translation key. Each test calls meet at its own x to get flat
 * ground, a joined player connected to the client and a new person, then calls click. After that
 * it presses buttons and checks the server's state: family shown, follow and stay, a cleric's
 * insurance trade, and a miner's prospecting chore. Persons are discarded at the end so the shared
 * world keeps none of them. The player array lets meet hand back the player alongside the person
 * it returns.
 */
package com.calnovel.mca.client.gui;

import static com.calnovel.mca.ClientKit.press;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.ClientKit;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;
import com.calnovel.mca.entity.ai.Chore;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.MedicalInsurance;
import com.calnovel.mca.server.world.data.FamilyTree;
import com.calnovel.mca.server.world.data.PlayerSaveData;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Right-clicking a person and the buttons of the screen it opens (x 20000..20900). */
class InteractScreenTest {
    /**
     * This is the same client instance that TestServer.client connects, so a screen opened by the
     * server appears here.
     */
    private static final Minecraft CLIENT = Minecraft.getInstance();

    /** The player on flat ground at x, with this JVM's client, and a person 2 blocks away. */
    private static VillagerEntityMCA meet(ServerPlayer[] player, String name, int x) {
        // Radius 40 lays an 81 by 81 square of grass at y 63 around x.
        TestServer.flat(new BlockPos(x, 64, 0), 40);
        player[0] = TestServer.join(name, new Vec3(x + 0.5, 64, 0.5));
        // join reuses an existing player with the same name, so the inventory is cleared of
        // anything left by an earlier use.
        player[0].getInventory().clearContent();
        // Any screen left open by an earlier test is closed first.
        TestServer.client(player[0]).gui.setScreen(null);
        return EntitiesMCA.PERSON.spawn(TestServer.level(), new BlockPos(x, 64, 2), EntitySpawnReason.COMMAND);
    }

    /** The player's right-click on the person, as the server takes it. */
    private static void click(ServerPlayer player, VillagerEntityMCA person) {
        person.interact(player, InteractionHand.MAIN_HAND);
        // assertInstanceOf returns the screen already cast, so the same line also checks that it
        // shows this person.
        assertSame(person, assertInstanceOf(InteractScreen.class, CLIENT.gui.screen()).getVillager());
    }

    @Test
    void aClickOpensThePersonsScreenWithItsFamilyAndNoEmptySocialLayout() {
        ServerPlayer[] player = new ServerPlayer[1];
        VillagerEntityMCA person = meet(player, "talk_open", 20000);
        UUID mother = UUID.randomUUID();
        // The mother must exist in the family tree with a name for the screen to show a mother
        // entry.
        FamilyTree.get(TestServer.level()).getOrCreate(mother, "Mira", Gender.FEMALE);
        person.getRelationships().getFamilyEntry().setParents(new UUID(0, 0), mother);
        click(player[0], person);
        assertTrue(CLIENT.extractGui().shows("gui.interact.family.mother"));
        // widget fails with an AssertionError when no such button exists, so this asserts that the
        // social layout is absent.
        assertThrows(AssertionError.class, () -> ClientKit.widget("gui.interact.social"));
        person.discard();
    }

    @Test
    void aFollowerWalksAfterThePlayerUntilToldToStay() {
        ServerPlayer[] player = new ServerPlayer[1];
        VillagerEntityMCA person = meet(player, "talk_follow", 20200);
        click(player[0], person);
        press("gui.interact.command");
        press("gui.interact.follow");
        player[0].teleportTo(20215.5, 64, 0.5);
        // The player is 15 blocks away; the follower must close to under 4 blocks within 300
        // ticks.
        assertTrue(BrainKit.tickUntil(() -> person.distanceTo(player[0]) < 4, 300));
        press("gui.interact.stay");
        player[0].teleportTo(20230.5, 64, 0.5);
        TestServer.tick(100);
        // After stay, the person is left behind: more than 12 blocks from a player who moved 15
        // blocks further.
        assertTrue(person.distanceTo(player[0]) > 12);
        person.discard();
    }

    @Test
    void aClericsTradeSellsThePolicyThatTheInsuranceButtonLists() {
        ServerPlayer[] player = new ServerPlayer[1];
        VillagerEntityMCA cleric = meet(player, "talk_trade", 20400);
        cleric.setProfession(BuiltInRegistries.VILLAGER_PROFESSION.getValueOrThrow(VillagerProfession.CLERIC));
        click(player[0], cleric);
        press("gui.interact.trade");
        MerchantMenu menu = assertInstanceOf(MerchantMenu.class, player[0].containerMenu);
        // Slot 0 takes the payment, and the policy then appears in result slot 2.
        menu.placeInSlot(0, new ItemStack(Items.EMERALD, 16));
        assertTrue(MedicalInsurance.isPolicy(menu.getSlot(2).getItem()));
        // Taking the result completes the trade, which records the policy against this cleric in
        // the player's save data.
        menu.takeFromSlot(player[0], 2);
        assertTrue(PlayerSaveData.get(player[0]).hasMedicalPolicy(cleric.getUUID()));
        player[0].closeContainer();
        assertFalse(cleric.isTrading());
        // The interact screen is still open behind the trade, and back must later return to this
        // same instance.
        InteractScreen screen = (InteractScreen) CLIENT.gui.screen();
        press("gui.interact.insurance");
        assertInstanceOf(MedicalInsuranceScreen.class, CLIENT.gui.screen());
        assertTrue(CLIENT.extractGui().shows(cleric.getName().getString()));
        press("gui.back");
        assertSame(screen, CLIENT.gui.screen());
        cleric.discard();
    }

    @Test
    void aMinerProspectsWithAPickaxeUntilStoppedAndOneWithoutSaysWhyNot() {
        ServerPlayer[] player = new ServerPlayer[1];
        VillagerEntityMCA miner = meet(player, "talk_chore", 20600);
        BlockPos furnace = new BlockPos(20603, 64, 0);
        // Stone fills y 55 to 62 in an 11 by 11 column under the furnace, so anything the miner
        // digs there shows as air.
        BrainKit.fill(furnace.offset(-5, -9, -5), furnace.offset(5, -2, 5), Blocks.STONE);
        TestServer.level().setBlockAndUpdate(furnace, Blocks.FURNACE.defaultBlockState());
        miner.setProfession(ProfessionsMCA.MINER);
        miner.getInventory().addItem(new ItemStack(Items.IRON_PICKAXE));
        BrainKit.at(10000, () -> {
            long before = open(furnace);
            click(player[0], miner);
            press("gui.interact.command");
            press("gui.interact.chore.prospect");
            // Choosing a chore closes the screen.
            assertNull(CLIENT.gui.screen());
            // Prospecting must open at least 3 more air blocks in the checked box within 400
            // ticks.
            assertTrue(BrainKit.tickUntil(() -> open(furnace) >= before + 3, 400));
            click(player[0], miner);
            press("gui.interact.command");
            press("gui.interact.chore.none");
            // The none chore sets the current job straight to Chore.NONE, with no ticks in
            // between.
            assertSame(Chore.NONE, miner.getVillagerBrain().getCurrentJob());
            VillagerEntityMCA unarmed = EntitiesMCA.PERSON.spawn(TestServer.level(), new BlockPos(20600, 64, -2), EntitySpawnReason.COMMAND);
            unarmed.setProfession(ProfessionsMCA.MINER);
            click(player[0], unarmed);
            press("gui.interact.command");
            press("gui.interact.chore.prospect");
            // A person without a pickaxe refuses; the player gets a message with a translated part
            // keyed chore.mining.nopick within 40 ticks.
            assertTrue(BrainKit.tickUntil(() -> player[0].getReceivedMessages().stream().anyMatch(m -> m.getSiblings().stream()
                    .anyMatch(part -> part.getContents() instanceof TranslatableContents t && t.getKey().equals("chore.mining.nopick"))), 40));
            unarmed.discard();
        });
        miner.discard();
    }

    /**
     * Counts empty blocks in an 11 by 9 by 11 box (1089 positions) from y 55 to the grass layer at
     * y 63.
     */
    private static long open(BlockPos center) {
        return BlockPos.betweenClosedStream(center.offset(-5, -9, -5), center.offset(5, -1, 5)).filter(pos -> TestServer.level().isEmptyBlock(pos)).count();
    }
}
