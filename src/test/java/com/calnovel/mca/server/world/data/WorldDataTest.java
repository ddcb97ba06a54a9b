/*
 * Exercises the mod's saved world data on the shared test level: villages founded around a bell,
 * the family tree, per-player save data, graveyard tombstones and players' bed claims. Several
 * checks save the level and start a second integrated server on the same save through restart().
 * They then read the data back from that server's overworld to show it survives. bed() and
 * useBed() are shared helpers: the first places a two-part bed facing north, the second has a
 * player use a block with the held item, as a right-click would. Each test works around its own x
 * coordinate: 1450, 1500, 1550 or 1600.
 */
package com.calnovel.mca.server.world.data;

import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.MCA;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.block.TombstoneBlock;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.entity.ai.relationship.RelationshipState;
import com.calnovel.mca.network.c2s.GetVillageRequest;
import com.calnovel.mca.network.s2c.GetVillageResponse;
import com.calnovel.mca.registry.BlocksMCA;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.server.world.data.GraveyardManager.TombstoneState;

import java.util.UUID;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

public class WorldDataTest {
    private static final ServerLevel LEVEL = TestServer.level();

    /** A restart: a second server on the saved world; its overworld is returned. */
    static ServerLevel restart() {
        // Saving first puts the current data on disk for the second server to load.
        LEVEL.save();
        IntegratedServer server = new IntegratedServer();
        server.start();
        // MCA is pointed back at the shared test server after the second one starts. Code that
        // reaches the server through MCA then keeps using the original, while the caller reads the
        // returned overworld directly.
        MCA.setServer(TestServer.SERVER);
        return server.overworld();
    }

    /** A bed with its foot here; the head is returned. */
    public static BlockPos bed(BlockPos foot) {
        LEVEL.setBlockAndUpdate(foot, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH));
        // Both halves face north, so the head sits one block north of the foot. For example, foot
        // (1600,64,0) gives head (1600,64,-1). Tests call south() on the returned head to reach
        // the foot.
        LEVEL.setBlockAndUpdate(foot.north(), Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH).setValue(BedBlock.PART, BedPart.HEAD));
        return foot.north();
    }

    static InteractionResult useBed(ServerPlayer player, BlockPos pos) {
        // The hit is on the top face at the block's centre, using the main-hand item. The outcome
        // therefore depends on what the player holds and whether they sneak.
        return player.gameMode.useItemOn(player, LEVEL, player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void aBellFoundsAVillage() {
        BlockPos bell = new BlockPos(1450, 64, 0);
        TestServer.flat(bell, 14);
        LEVEL.setBlockAndUpdate(bell, Blocks.BELL.defaultBlockState());
        // claimed has its foot at (1446,64,6) and head at (1446,64,5); free has its foot at
        // (1454,64,6) and head at (1454,64,5).
        BlockPos claimed = bed(bell.offset(-4, 0, 6)), free = bed(bell.offset(4, 0, 6));
        ServerPlayer owner = TestServer.join("Sleeper", Vec3.atCenterOf(bell.offset(0, 0, -4)));
        // Using the foot gives the player a claim on the bed before the village is found.
        useBed(owner, claimed.south());
        VillagerEntityMCA person = EntitiesMCA.PERSON.spawn(LEVEL, bell.offset(-4, 0, 3), EntitySpawnReason.NATURAL);
        TestServer.tick(200);
        Village village = VillageManager.get(LEVEL).findNearestVillage(bell, 0).orElseThrow();
        // With the bell and two beds the village counts three buildings. A third bed placed north
        // of the bell raises the count to 4 after another 200 ticks.
        assertEquals(3, village.getBuildings().size());
        // The player's claimed bed is passed over, so the villager gets the free bed's head as its
        // home, stored as a BlockPos long.
        assertEquals(free.asLong(), village.getResidentHomes().get(person.getUUID()));

        bed(bell.offset(0, 0, -10));
        TestServer.tick(200);
        assertEquals(4, village.getBuildings().size());

        // Handling the request sends the owner a GetVillageResponse. Its playerHomes compound maps
        // the claimed head, as a long written as a string, to the player's name.
        new GetVillageRequest().handleServer(owner);
        assertEquals("Sleeper", ((GetVillageResponse) owner.getReceivedPayloads().getLast()).data().getCompoundOrEmpty("playerHomes").getStringOr(String.valueOf(claimed.asLong()), ""));

        Village loaded = VillageManager.get(restart()).getOrEmpty(village.getId()).orElseThrow();
        assertEquals(village.getResidentHomes(), loaded.getResidentHomes());

        // A resident's bed stays taken while the resident is away (not loaded).
        assertEquals(free.asLong(), village.getResidentHomes().get(person.getUUID()));
        person.discard();
        useBed(owner, free);
        // The player's use of the resident's bed is refused.
        assertFalse(PlayerBedClaims.reserved(LEVEL, free));
        // The owner's first claim is kept after the refused attempt.
        assertTrue(PlayerBedClaims.reserved(LEVEL, claimed));
    }

    @Test
    void familyAndPlayerDataOutlastARestart() {
        FamilyTree tree = FamilyTree.get(LEVEL);
        FamilyTreeNode father = tree.getOrCreate(UUID.randomUUID(), "Tom", Gender.MALE), mother = tree.getOrCreate(UUID.randomUUID(), "Ann", Gender.FEMALE),
                child = tree.getOrCreate(UUID.randomUUID(), "Sue", Gender.FEMALE);
        // The partner link is set on both nodes, and the father is marked deceased, so the reload
        // can check both fields.
        father.setPartner(mother.id(), RelationshipState.MARRIED_TO_VILLAGER);
        mother.setPartner(father.id(), RelationshipState.MARRIED_TO_VILLAGER);
        child.setParents(father.id(), mother.id());
        father.setDeceased(true);

        ServerPlayer player = TestServer.join("Keeper", new Vec3(1500, 64, 0));
        PlayerSaveData data = PlayerSaveData.get(player);
        UUID cleric = UUID.randomUUID();
        data.insureWith(cleric);
        data.updateFamilyRequest("adopt:" + child.id(), 500L);
        long expiry = LEVEL.getGameTime() + 100000L;
        // A second hangout reservation by another villager is refused while the first is held. The
        // expiry, 100000 ticks past the current game time, keeps it held, and the refusal repeats
        // after the reload.
        assertTrue(data.reserveInvitation("hangout", cleric, expiry));
        assertFalse(data.reserveInvitation("hangout", UUID.randomUUID(), expiry));

        ServerLevel after = restart();
        FamilyTree loaded = FamilyTree.get(after);
        FamilyTreeNode son = loaded.getOrEmpty(child.id()).orElseThrow();
        assertTrue(son.isParent(father.id()) && son.isParent(mother.id()));
        FamilyTreeNode dad = loaded.getOrEmpty(father.id()).orElseThrow();
        assertTrue(dad.isDeceased() && dad.partner().equals(mother.id()));
        // After the reload the child, father and mother each give back the same non-null pending
        // surname.
        String surname = son.takePendingSurname();
        assertNotNull(surname);
        assertEquals(surname, dad.takePendingSurname());
        assertEquals(surname, loaded.getOrEmpty(mother.id()).orElseThrow().takePendingSurname());

        // Loaded from the second server's level by the player's UUID; the ServerPlayer object
        // belongs to the first server.
        PlayerSaveData reloaded = PlayerSaveData.get(after, player.getUUID());
        assertTrue(reloaded.hasMedicalPolicy(cleric));
        assertEquals(500L, reloaded.getFamilyRequests().get("adopt:" + child.id()));
        assertFalse(reloaded.reserveInvitation("hangout", UUID.randomUUID(), expiry));
    }

    @Test
    void tombstonesReportTheirState() {
        BlockPos stone = new BlockPos(1550, 64, 0);
        LEVEL.setBlockAndUpdate(stone.below(), Blocks.STONE.defaultBlockState());
        LEVEL.setBlockAndUpdate(stone, BlocksMCA.TOMBSTONE.defaultBlockState());
        GraveyardManager graves = GraveyardManager.get(LEVEL);
        // A fresh tombstone counts as EMPTY and is found from 5 blocks away within a radius of 8.
        assertEquals(stone, graves.findNearest(stone.offset(5, 0, 0), TombstoneState.EMPTY, 8).orElseThrow());
        VillagerEntityMCA dead = EntitiesMCA.PERSON.spawn(LEVEL, stone.offset(2, 0, 0), EntitySpawnReason.NATURAL);
        TombstoneBlock.Data grave = TombstoneBlock.Data.of(LEVEL.getBlockEntity(stone)).orElseThrow();
        // Storing the villager fills the grave, so no EMPTY tombstone is found even at its own
        // position. The living villager is then removed.
        grave.setEntity(dead);
        dead.discard();
        assertTrue(graves.findNearest(stone, TombstoneState.EMPTY, 8).isEmpty());

        // createEntity brings back a villager with the stored name and empties the grave, so it is
        // found as EMPTY again even with radius 1.
        VillagerEntityMCA body = (VillagerEntityMCA) grave.createEntity(LEVEL, true).orElseThrow();
        assertEquals(dead.getName().getString(), body.getName().getString());
        assertFalse(grave.hasEntity());
        assertEquals(stone, graves.findNearest(stone, TombstoneState.EMPTY, 1).orElseThrow());
        // Once the block is broken, the search finds nothing.
        LEVEL.destroyBlock(stone, false);
        assertTrue(graves.findNearest(stone, TombstoneState.EMPTY, 1).isEmpty());
    }

    @Test
    void playersClaimAndReleaseBeds() {
        BlockPos first = bed(new BlockPos(1600, 64, 0)), second = bed(new BlockPos(1604, 64, 0)), owned = bed(new BlockPos(1608, 64, 0));
        ServerPlayer player = TestServer.join("Claimer", new Vec3(1604, 64, 4));
        VillagerEntityMCA person = EntitiesMCA.PERSON.spawn(LEVEL, new BlockPos(1608, 64, 4), EntitySpawnReason.NATURAL);
        person.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(LEVEL.dimension(), owned));

        // Claiming by the foot also reserves the head, so a claim covers both halves of the bed.
        useBed(player, first.south());
        assertTrue(PlayerBedClaims.reserved(LEVEL, first));
        // Using a second bed moves the claim: the first is released, and the second is reserved at
        // its foot too.
        useBed(player, second);
        assertFalse(PlayerBedClaims.reserved(LEVEL, first));
        assertTrue(PlayerBedClaims.reserved(LEVEL, second.south()));
        // A bed that is a villager's HOME memory is not reserved for the player. Its owner, looked
        // up from either half, is that villager.
        useBed(player, owned);
        assertFalse(PlayerBedClaims.reserved(LEVEL, owned));
        assertEquals(person, PlayerBedClaims.getBedOwner(LEVEL, owned.south()));
        assertTrue(PlayerBedClaims.isBedOwnedByOther(LEVEL, owned, player.getUUID()));

        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.EMERALD));
        // Sneaking while holding an emerald leaves the claim in place.
        useBed(player, second);
        assertTrue(PlayerBedClaims.reserved(LEVEL, second));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Sneaking empty-handed answers SUCCESS and releases the claim.
        assertEquals(InteractionResult.SUCCESS, useBed(player, second));
        player.setShiftKeyDown(false);
        assertFalse(PlayerBedClaims.reserved(LEVEL, second));
    }
}
