/*
 * Runs four scenarios against one shared server level: a dead resident's bed passing to a newcomer
 * or a player, a guard answering a player who hits a person twice, a destiny choice surviving a
 * rejoin, and the surname command. Each test builds its own ground at its own x, spawns people
 * through person(), and advances the world with TestServer.tick. It then asserts on village homes,
 * brain memories, saved player NBT or the payloads a player received.
 */
package com.calnovel.mca.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.ClientKit;
import com.calnovel.mca.MCAClient;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.network.HandleablePayload;
import com.calnovel.mca.network.s2c.OpenDestinyScreen;
import com.calnovel.mca.network.s2c.PlayerDataMessage;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.world.data.PlayerBedClaims;
import com.calnovel.mca.server.world.data.PlayerSaveData;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;
import com.calnovel.mca.server.world.data.WorldDataTest;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** A person's life and a player's self (x 22000..22900): death leaves home, hits count, destiny and surname are kept. */
class PersonLifeTest {
    /**
     * Fetched once when the class loads and used by every test and helper below.
     */
    private static final ServerLevel L = TestServer.level();

    /**
     * The NATURAL spawn reason is passed on to the registry's spawn call, and the spawned person
     * is returned.
     */
    private static VillagerEntityMCA person(BlockPos pos) {
        return EntitiesMCA.PERSON.spawn(L, pos, EntitySpawnReason.NATURAL);
    }

    private static void kill(VillagerEntityMCA person) {
        // A single 1000-point generic hit; the population and bed assertions below rely on it
        // being lethal.
        person.hurtServer(L, L.damageSources().generic(), 1000f);
    }

    @Test
    void aDeadResidentsBedGoesToTheNextNewcomerOrToAPlayer() {
        BlockPos bell = new BlockPos(22000, 64, 0);
        // Radius 14 around the bell covers both beds, which sit 4 blocks to each side and 6 blocks
        // south.
        TestServer.flat(bell, 14);
        L.setBlockAndUpdate(bell, Blocks.BELL.defaultBlockState());
        WorldDataTest.bed(bell.offset(-4, 0, 6));
        WorldDataTest.bed(bell.offset(4, 0, 6));
        VillagerEntityMCA first = person(bell.offset(-4, 0, 3)), second = person(bell.offset(4, 0, 3));
        // After 101 ticks the village is looked up and its homes read directly; the same count is
        // used again once the newcomer arrives.
        TestServer.tick(101);
        // Distance 0 asks for the village nearest the bell itself; orElseThrow fails the test if
        // no village formed.
        Village village = VillageManager.get(L).findNearestVillage(bell, 0).orElseThrow();
        // Homes are kept as packed longs, so the first bed stays a long for the equality check and
        // the second is unpacked with BlockPos.of.
        long firstBed = village.getResidentHomes().get(first.getUUID());
        BlockPos secondBed = BlockPos.of(village.getResidentHomes().get(second.getUUID()));

        kill(first);
        VillagerEntityMCA newcomer = person(bell.offset(0, 0, 3));
        TestServer.tick(101);
        // Two residents: the first died, so the newcomer and the second remain.
        assertEquals(2, village.getPopulation());
        // The newcomer must receive exactly the bed the dead resident left, not the other free
        // spot.
        assertEquals(firstBed, village.getResidentHomes().get(newcomer.getUUID()));

        kill(second);
        // With no newcomer this time, the second bed must start unclaimed before the player uses
        // it.
        assertNull(PlayerBedClaims.getBedOwnerUuid(L, secondBed));
        ServerPlayer player = TestServer.join("life_sleeper", Vec3.atCenterOf(bell.offset(0, 0, -4)));
        // Simulates a right-click on the bed's top face through the player's game mode, the same
        // path a real click takes.
        player.gameMode.useItemOn(player, L, player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(secondBed), Direction.UP, secondBed, false));
        assertTrue(PlayerBedClaims.reserved(L, secondBed));
    }

    @Test
    void aNewPlayersSecondHitSendsAGuard() {
        BlockPos at = new BlockPos(22300, 64, 0);
        TestServer.flat(at, 10);
        VillagerEntityMCA victim = person(at), guard = person(at.offset(6, 0, 0));
        guard.setProfession(ProfessionsMCA.GUARD);
        ServerPlayer player = TestServer.join("life_bully", Vec3.atBottomCenterOf(at.offset(0, 0, 3)));
        for (int hit = 0; hit < 2; hit++) {
            // The damage cooldown is cleared before each hit so the second hit is not absorbed by
            // the first one's invulnerability.
            victim.invulnerableTime = 0;
            victim.hurtServer(L, L.damageSources().playerAttack(player), 1f);
        }
        // The guard must target this very player object, not just some player.
        assertSame(player, guard.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElseThrow());
    }

    @Test
    void theDestinyChoiceIsKeptAndSeenByOthersAtTheNextJoin() {
        Vec3 at = new Vec3(22600, 64, 0);
        ServerPlayer chooser = TestServer.join("life_destiny", at), viewer = TestServer.join("life_viewer", at);
        Minecraft client = TestServer.client(chooser);
        ((HandleablePayload) chooser.getReceivedPayloads().stream().filter(OpenDestinyScreen.class::isInstance).findFirst().orElseThrow()).handle(client.player);
        client.type("Wren");
        ClientKit.press("gui.destiny.female");
        ClientKit.press("gui.done");

        // The chooser joins again while the viewer plays, whose client knew nothing of the chooser.
        TestServer.client(viewer);
        // Clears the cached data for the chooser so the later client check proves the data was
        // sent again on rejoin.
        MCAClient.setPlayerData(chooser.getUUID(), new CompoundTag());
        // Removing the player from the list and discarding it stands in for leaving, so
        // placeNewPlayer can add the same UUID again.
        TestServer.SERVER.getPlayerList().getPlayers().remove(chooser);
        chooser.discard();
        ServerPlayer back = TestServer.SERVER.getPlayerList().placeNewPlayer(L, "life_destiny", chooser.getUUID(), at);
        // The choice is checked twice: in the server's saved entity data and in the copy the
        // viewer's client now holds.
        for (CompoundTag data : new CompoundTag[] {PlayerSaveData.get(back).getEntityData(), MCAClient.getPlayerData(back.getUUID()).orElseThrow()}) {
            CompoundTag mca = data.getCompoundOrEmpty("MCAData");
            assertEquals("Wren", mca.getStringOr("FirstName", ""));
            assertEquals(Gender.FEMALE.getId(), mca.getCompoundOrEmpty("genetics").getIntOr("gender", 0));
        }
        assertEquals(Gender.FEMALE, PlayerSaveData.get(back).getFamilyEntry().gender());
        assertEquals("Wren", PlayerSaveData.get(back).getFamilyEntry().getName());
    }

    @Test
    void theSurnameCommandRenamesAFreshPlayerForEveryone() {
        Vec3 at = new Vec3(22800, 64, 0);
        ServerPlayer player = TestServer.join("life_renamed", at), viewer = TestServer.join("life_onlooker", at);
        // A return of 1 is the command's success count.
        assertEquals(1, TestServer.SERVER.getCommands().performPrefixedCommand(TestServer.SERVER.createCommandSourceStack(), "/mca surname " + player.getUUID() + " Ashby"));
        // The custom name is the player's own name followed by the new surname.
        assertEquals("life_renamed Ashby", player.getCustomName().getString());
        // The onlooker must have received a PlayerDataMessage for the renamed player carrying
        // LastName Ashby.
        assertTrue(viewer.getReceivedPayloads().stream().anyMatch(p -> p instanceof PlayerDataMessage m && m.uuid().equals(player.getUUID())
                && m.nbt().getCompoundOrEmpty("MCAData").getStringOr("LastName", "").equals("Ashby")));
    }
}
