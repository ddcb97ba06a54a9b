/*
 * Checks the penalties for harming a baby item. Smelting it in a furnace gives a marked cooked
 * steak and costs hearts with the spouse. Gifting that steak to a stranger costs hearts, and
 * eating it in sight of villagers costs hearts with a witness and makes a guard attack. A baby
 * burnt on the ground makes its villager parents blame the nearest player. Saying yes to a
 * villager's proposal while married costs hearts with the spouse. Each check reads hearts from the
 * villager's memory of the player and looks for the translation key the player was told.
 */
package com.calnovel.mca.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.Config;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.item.components.BabyParentsComponent;
import com.calnovel.mca.registry.DataComponentsMCA;
import com.calnovel.mca.registry.ItemsMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.world.data.PlayerSaveData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.junit.jupiter.api.Test;

class BabyTragedyTest {
    /**
     * Builds a baby girl item whose parents component names the given mother and father UUIDs.
     */
    private static ItemStack baby(UUID mother, UUID father) {
        ItemStack baby = new ItemStack(ItemsMCA.BABY_GIRL);
        baby.set(DataComponentsMCA.BABY_PARENTS, new BabyParentsComponent(mother, father));
        return baby;
    }

    /**
     * Records the marriage on both sides: in the villager's relationships and in the player's save
     * data.
     */
    private static VillagerEntityMCA spouseOf(ServerPlayer player, BlockPos at) {
        VillagerEntityMCA spouse = Kin.person(at);
        spouse.getRelationships().marry(player);
        PlayerSaveData.get(player).marry(spouse);
        return spouse;
    }

    @Test
    void aSmeltedBabyBecomesAMarkedSteakThatAppallsSpouseGiftedStrangerAndWitnessesWhenEaten() {
        BlockPos at = Kin.plot();
        ServerPlayer player = Kin.player("Cook", at);
        VillagerEntityMCA spouse = spouseOf(player, at.offset(2, 0, 0));
        Kin.L.setBlockAndUpdate(at.offset(-3, 0, 0), Blocks.FURNACE.defaultBlockState());
        AbstractFurnaceBlockEntity furnace = (AbstractFurnaceBlockEntity) Kin.L.getBlockEntity(at.offset(-3, 0, 0));
        furnace.setItem(AbstractFurnaceBlockEntity.SLOT_INPUT, baby(player.getUUID(), spouse.getUUID()));
        furnace.setItem(AbstractFurnaceBlockEntity.SLOT_FUEL, new ItemStack(Items.COAL));
        // 201 ticks covers one 200-tick furnace smelt plus one more tick.
        TestServer.tick(201);
        // A copy is taken before the steak is handed over, so one steak can be gifted and the
        // other eaten.
        ItemStack steak = furnace.getItem(AbstractFurnaceBlockEntity.SLOT_RESULT), meal = steak.copy();
        assertSame(Items.COOKED_BEEF, steak.getItem());
        assertTrue(BabyTragedy.isCookedBabySteak(steak));
        // The spouse, named as the baby's father, drops to -150 hearts.
        assertEquals(-150, spouse.getVillagerBrain().getMemoriesForPlayer(player).getHearts());
        assertTrue(Kin.told(player, "villager.baby_harmed.cooked"));

        VillagerEntityMCA stranger = Kin.person(at.offset(0, 0, 3));
        player.setItemInHand(InteractionHand.MAIN_HAND, steak);
        // Shift-using the item on the stranger is the gift path, and shift is released right away
        // so the later eating is not affected.
        player.setShiftKeyDown(true);
        stranger.interact(player, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        // A stranger handed the steak drops to -50 hearts.
        assertEquals(-50, stranger.getVillagerBrain().getMemoriesForPlayer(player).getHearts());
        assertTrue(Kin.told(player, "villager.cooked_baby_gift.stranger"));

        VillagerEntityMCA witness = Kin.person(at.offset(0, 0, -3)), guard = Kin.person(at.offset(3, 0, -3));
        guard.setProfession(ProfessionsMCA.GUARD);
        player.setItemInHand(InteractionHand.MAIN_HAND, meal);
        // Starts eating, and the 33 ticks below cover the 32-tick eating time of cooked beef,
        // which the empty hand then confirms.
        player.gameMode.useItem(player, Kin.L, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        TestServer.tick(33);
        assertTrue(player.getMainHandItem().isEmpty());
        // The witness drops to -80 hearts, and the guard takes the eater as its attack target.
        assertEquals(-80, witness.getVillagerBrain().getMemoriesForPlayer(player).getHearts());
        assertTrue(Kin.told(player, "villager.cooked_baby_eaten.witness"));
        assertSame(player, guard.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElseThrow());
    }

    @Test
    void aBabyBurntOnTheGroundGrievesItsVillagerParentsWhoBlameTheNearestPlayer() {
        BlockPos at = Kin.plot();
        ServerPlayer player = Kin.player("Bystander", at);
        VillagerEntityMCA mother = Kin.person(at.offset(3, 0, 0)), father = Kin.person(at.offset(4, 0, 0));
        // Offsets of -2.5 on x and +0.5 on z put the item at the center of the cell where the fire
        // is placed.
        ItemEntity dropped = new ItemEntity(Kin.L, at.getX() - 2.5, 64, at.getZ() + 0.5, baby(mother.getUUID(), father.getUUID()));
        Kin.L.addFreshEntity(dropped);
        Kin.L.setBlockAndUpdate(at.offset(-3, 0, 0), Blocks.FIRE.defaultBlockState());
        // 120 ticks gives the fire time to burn the item away.
        TestServer.tick(120);
        assertTrue(dropped.isRemoved());
        // Neither parent saw the player do anything, yet each drops to -120 hearts with the
        // nearest player.
        assertEquals(-120, mother.getVillagerBrain().getMemoriesForPlayer(player).getHearts());
        assertEquals(-120, father.getVillagerBrain().getMemoriesForPlayer(player).getHearts());
        assertTrue(Kin.told(player, "villager.baby_harmed.lost"));
    }

    @Test
    void sayingYesToAnotherVillagersProposalWhileMarriedWarnsTheSpouse() {
        Config config = Config.getInstance();
        float chance = config.villagerMarriageProposalChance;
        // A chance of 1 makes the suitor propose, and the old value is put back in finally because
        // Config is shared.
        config.villagerMarriageProposalChance = 1;
        try {
            BlockPos at = Kin.plot();
            ServerPlayer player = Kin.player("Flirt", at);
            VillagerEntityMCA suitor = Kin.person(at.offset(3, 0, 0));
            suitor.getVillagerBrain().getMemoriesForPlayer(player).setHearts(config.marriageHeartsRequirement);
            suitor.getVillagerBrain().setMoodValue(5);
            // The suitor's proposal is made on this tick, and the player only marries afterwards,
            // so they are already married when they answer it.
            TestServer.tick(1);
            VillagerEntityMCA spouse = spouseOf(player, at.offset(-3, 0, 0));
            assertEquals(0, Kin.answer(player, "mca.letter.proposal", true));
            // Accepting costs the spouse 30 hearts, the player is warned, and the suitor is still
            // left unmarried.
            assertEquals(-30, spouse.getVillagerBrain().getMemoriesForPlayer(player).getHearts());
            assertTrue(Kin.told(player, "villager.polygamy.warning"));
            assertFalse(suitor.getRelationships().isMarried());
        } finally {
            config.villagerMarriageProposalChance = chance;
        }
    }
}
