/*
 * Checks corpse handling. A villager dying by a tombstone leaves a corpse block in place of the
 * dirt under the grave, and a revival gives the dirt back. A dug-up corpse item does not despawn,
 * and placed in the open it poisons nearby villagers until corpses are turned off. A body removed
 * from the world leaves no record, and a revival inside solid ground places the villager where it
 * does not collide. Corpses.anchor gives the current position of a victim's body, whether block or
 * dropped item, and is empty once the body is gone.
 */
package com.calnovel.mca.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.Config;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.BlocksMCA;
import com.calnovel.mca.registry.ItemsMCA;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CorpsesTest {
    /** A villager dies by a tombstone over dirt on stone: its body lies two blocks under the grave. */
    private static BlockPos bury(BlockPos at, VillagerEntityMCA victim) {
        BlockPos grave = at.offset(4, 0, 0), body = grave.below(2);
        Kin.L.setBlockAndUpdate(body, Blocks.DIRT.defaultBlockState());
        Kin.L.setBlockAndUpdate(body.below(), Blocks.STONE.defaultBlockState());
        Kin.L.setBlockAndUpdate(grave, BlocksMCA.TOMBSTONE.defaultBlockState());
        Kin.kill(victim);
        return body;
    }

    @Test
    void aBuriedVillagerLiesUnderItsGraveUntilARevivalGivesTheGroundBack() {
        BlockPos at = Kin.plot();
        ServerPlayer rescuer = Kin.player("Gravedigger", at.offset(-4, 0, 0));
        VillagerEntityMCA victim = Kin.person(at);
        BlockPos body = bury(at, victim);
        // The dirt two blocks under the tombstone has turned into a corpse block, and the victim's
        // anchor points to it.
        assertTrue(Kin.L.getBlockState(body).is(BlocksMCA.CORPSE));
        assertEquals(Optional.of(body), Corpses.anchor(Kin.L, victim.getUUID()));
        TestServer.tick(25);
        Kin.revive(rescuer, victim.getUUID());
        // The revival puts back the dirt the corpse replaced and clears the anchor.
        assertTrue(Kin.L.getBlockState(body).is(Blocks.DIRT));
        assertTrue(Corpses.anchor(Kin.L, victim.getUUID()).isEmpty());
    }

    @Test
    void aDugUpBodyNeverDespawnsAndPlacedInTheOpenPoisonsNeighboursUntilCorpsesAreOff() {
        Config config = Config.getInstance();
        BlockPos at = Kin.plot();
        ServerPlayer player = Kin.player("Bodysnatcher", at.offset(-4, 0, 0));
        VillagerEntityMCA victim = Kin.person(at), neighbour = Kin.person(at.offset(-6, 0, 3));
        neighbour.setNoAi(true);
        BlockPos body = bury(at, victim);
        // Breaking the corpse block with drops, as the player, yields a corpse item.
        Kin.L.destroyBlock(body, true, player);
        ItemEntity dropped = Kin.L.getEntitiesOfClass(ItemEntity.class, new AABB(body).inflate(1), i -> i.getItem().is(ItemsMCA.CORPSE)).getFirst();
        TestServer.tick(1);
        // A negative age is how the test checks that the dropped body will not despawn.
        assertTrue(dropped.getAge() < 0);
        // The anchor now follows the dropped item's block position.
        assertEquals(Optional.of(dropped.blockPosition()), Corpses.anchor(Kin.L, victim.getUUID()));

        player.setItemInHand(InteractionHand.MAIN_HAND, dropped.getItem().copy());
        // A second corpse item goes in slot 5, and the test expects it to be gone after the ticks
        // that follow.
        player.getInventory().setItem(5, new ItemStack(ItemsMCA.CORPSE));
        dropped.discard();
        BlockPos floor = at.offset(-5, -1, 2);
        // Uses the held corpse on the top face of the floor block, which places it on the block
        // above.
        player.gameMode.useItemOn(player, Kin.L, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        assertTrue(Kin.L.getBlockState(floor.above()).is(BlocksMCA.CORPSE));
        assertTrue(player.getMainHandItem().isEmpty());
        // After 21 ticks the neighbour, a few blocks from the placed corpse, must be poisoned.
        TestServer.tick(21);
        assertTrue(neighbour.hasEffect(MobEffects.POISON));
        assertTrue(player.getInventory().getItem(5).isEmpty());

        // One tick with corpses off must remove the placed corpse block and its anchor, and the
        // flag is set back in finally because Config is shared.
        config.enableCorpses = false;
        try {
            TestServer.tick(1);
        } finally {
            config.enableCorpses = true;
        }
        assertFalse(Kin.L.getBlockState(floor.above()).is(BlocksMCA.CORPSE));
        assertTrue(Corpses.anchor(Kin.L, victim.getUUID()).isEmpty());
    }

    @Test
    void aBodyGoneFromTheWorldLeavesTheRecordsAndARevivalInsideTheGroundLiftsTheVillagerOut() {
        BlockPos at = Kin.plot();
        VillagerEntityMCA victim = Kin.person(at);
        BlockPos body = bury(at, victim);
        // The block is broken with no player, and the corpse item it drops is discarded next, so
        // no trace of the body is left in the world.
        Kin.L.destroyBlock(body, true, null);
        TestServer.tick(1);
        Kin.L.getEntitiesOfClass(ItemEntity.class, new AABB(body).inflate(1), i -> i.getItem().is(ItemsMCA.CORPSE)).getFirst().discard();
        TestServer.tick(1);
        // Saves the corpse data (with no registry provider) and checks that no record under the
        // Bodies key still names the victim.
        CompoundTag records = Corpses.get(Kin.L).save(new CompoundTag(), null).getCompoundOrEmpty("Bodies");
        assertTrue(records.keySet().stream().noneMatch(token -> records.getCompoundOrEmpty(token).getStringOr("Victim", "").equals(victim.getUUID().toString())));

        // The revival spot is filled with two stone blocks, so reviving there puts the villager
        // inside solid ground.
        BlockPos stuck = at.offset(-4, 0, 0);
        Kin.L.setBlockAndUpdate(stuck, Blocks.STONE.defaultBlockState());
        Kin.L.setBlockAndUpdate(stuck.above(), Blocks.STONE.defaultBlockState());
        Kin.revive(Kin.player("Digger", stuck), victim.getUUID());
        VillagerEntityMCA revived = (VillagerEntityMCA) Kin.L.getEntity(victim.getUUID());
        // The revived villager must be alive and placed where its bounding box does not collide.
        assertTrue(revived.isAlive() && Kin.L.noCollision(revived, revived.getBoundingBox()));
    }
}
