/*
 * Tests how raider persons treat villagers and players: whom they target, how gifts and talking
 * change that, how marriage or a daily roll redeems them, how a raider's hit takes a beaten
 * villager captive until another villager frees it, and how a golem's pursuit slows a raider.
 * target reads a raider's attack target from its brain, and gift hands over bread while sneaking.
 * Each test builds its persons with WarSetup helpers and clear resets the world afterwards.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.WarSetup.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.Config;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RaiderSocialTest {
    private static final VillagerProfession NONE = BuiltInRegistries.VILLAGER_PROFESSION.getValueOrThrow(VillagerProfession.NONE);

    @AfterEach
    void clear() {
        WarSetup.clear();
    }

    private static LivingEntity target(VillagerEntityMCA raider) {
        // Returns null when the raider has no attack target, so the comparisons in until simply
        // fail until one is set.
        return raider.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
    }

    private static void gift(ServerPlayer player, VillagerEntityMCA person) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        // Sneaking makes the interaction a gift; it is turned off again so later interactions by
        // the same player are plain.
        player.setShiftKeyDown(true);
        person.interact(player, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
    }

    @Test
    void raidersHuntVillagersAndPlayersWhoBefriendedVillagersUntilGivenAGift() {
        BlockPos at = at(3600, -160);
        TestServer.flat(at, 30);
        VillagerEntityMCA raider = person(at, ProfessionsMCA.PILLAGER, null);
        VillagerEntityMCA villager = person(at.offset(5, 0, 0), NONE, null);
        villager.setNoAi(true);
        ServerPlayer player = player("raid_friend", at.offset(-4, 0, 0));
        // The raider first hunts the nearby villager, which has no AI so it stays in range.
        until(() -> target(raider) == villager, 40);
        // Giving a villager a gift befriends it, and that makes the player a target within 40
        // ticks.
        gift(player, villager);
        until(() -> target(raider) == player, 40);
        // A gift to the raider itself makes it friendly to the player, so it goes back to hunting
        // the villager.
        gift(player, raider);
        assertTrue(RaiderSocial.isFriendly(raider, player));
        until(() -> target(raider) == villager, 40);
    }

    @Test
    void talkingToARaiderStopsEveryRaidersAttackOnThePlayer() {
        BlockPos at = at(3650, -160);
        TestServer.flat(at, 30);
        VillagerEntityMCA raider = person(at, ProfessionsMCA.VINDICATOR, null);
        VillagerEntityMCA other = person(at.offset(0, 0, 6), ProfessionsMCA.PILLAGER, null);
        ServerPlayer player = player("raid_talker", at.offset(2, 0, 0));
        // Minus ten hearts with the player makes both raiders hostile to the player.
        raider.getVillagerBrain().getMemoriesForPlayer(player).setHearts(-10);
        other.getVillagerBrain().getMemoriesForPlayer(player).setHearts(-10);
        until(() -> target(raider) == player && target(other) == player, 40);
        // An empty hand makes the interaction open the raider's menu rather than hand over an
        // item.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        raider.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(RaiderSocial.isMenuOpen(player));
        // After 30 ticks neither raider targets the player, including the one the player never
        // talked to.
        TestServer.tick(30);
        assertTrue(target(raider) != player && target(other) != player);
        // Ending the interaction must close the menu for the player.
        raider.getInteractions().stopInteracting(false);
        assertFalse(RaiderSocial.isMenuOpen(player));
    }

    @Test
    void marriageOrADailyChangeOfHeartRedeemsARaider() {
        // The configured chance is saved and put back in the finally block, so the forced chance
        // of 1.0 does not leak into other tests.
        double chance = Config.getInstance().raiderSelfRedemptionChancePerDay;
        try {
            VillagerEntityMCA bride = person(at(3700, -160), ProfessionsMCA.WITCH, null);
            // Marriage to a player redeems the witch at once, with no tick.
            bride.getRelationships().marry(player("raid_groom", at(3701, -160)));
            assertEquals(NONE, bride.getProfession());
            Config.getInstance().raiderSelfRedemptionChancePerDay = 1.0;
            VillagerEntityMCA outlaw = person(at(3750, -160), ProfessionsMCA.PILLAGER, village(at(3750, -150)));
            outlaw.setNoAi(false);
            // One tick short of 1200, so the single tick that follows reaches the count at which
            // this test expects the daily roll, which at a chance of 1.0 always redeems.
            outlaw.tickCount = 1199;
            TestServer.tick(1);
            assertEquals(NONE, outlaw.getProfession());
        } finally {
            Config.getInstance().raiderSelfRedemptionChancePerDay = chance;
        }
    }

    @Test
    void aRaidersHitOnABeatenVillagerTakesItCaptiveUntilAVillagerFreesIt() {
        BlockPos at = at(3800, -160);
        TestServer.flat(at, 30);
        VillagerEntityMCA raider = person(at, ProfessionsMCA.VINDICATOR, null);
        VillagerEntityMCA victim = person(at.offset(1, 0, 0), NONE, null);
        // From 8 health, a 1-point hit leaves the victim free, and the following 3-point hit takes
        // it captive.
        victim.setHealth(8f);
        victim.hurtServer(L, L.damageSources().mobAttack(raider), 1f);
        assertFalse(victim.isKidnapped());
        victim.hurtServer(L, L.damageSources().mobAttack(raider), 3f);
        assertTrue(victim.isKidnapped());
        // The raider is moved 25 blocks away so a nearby villager can free the captive.
        raider.teleportTo(at.getX() + 25, 64, at.getZ());
        VillagerEntityMCA rescuer = person(at.offset(1, 0, 2), NONE, null);
        until(() -> !victim.isKidnapped(), 40);
        // Once the captive is free, the rescuer is no longer marked as helping.
        assertFalse(CaptiveRescue.isHelping(rescuer));
    }

    @Test
    void aRaiderChasedByAGolemIsSlowedBelowItsPursuer() {
        BlockPos at = at(3850, -160);
        TestServer.flat(at, 30);
        VillagerEntityMCA raider = person(at, ProfessionsMCA.PILLAGER, null);
        IronGolem golem = spawn(EntityType.IRON_GOLEM, at.offset(6, 0, 0));
        until(() -> golem.getTarget() == raider, 40);
        // The cap is 80 percent of the golem's speed, and the small tolerance lets a
        // floating-point result just over the cap still pass.
        double cap = golem.getAttributeValue(Attributes.MOVEMENT_SPEED) * 0.8;
        until(() -> raider.getAttributeValue(Attributes.MOVEMENT_SPEED) <= cap + 1e-6, 40);
    }
}
