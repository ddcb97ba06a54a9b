/*
 * Kills a mother villager near a tombstone while her child looks on. The test checks that the
 * child mourns and that her dropped bread is tagged with her UUID. A player then revives her, and
 * the test checks the revived entity: it is alive, the grave is empty, the family node is living
 * and names the rescuer, the three breads are back and the dropped item is removed. One tick later
 * the rescuer has 10 hearts with her and 5 with the son, who stops mourning. The final check shows
 * the bonus is not granted again.
 */
package com.calnovel.mca.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.block.TombstoneBlock;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.registry.BlocksMCA;
import com.calnovel.mca.server.world.data.FamilyTreeNode;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class RevivalCelebrationTest {
    @Test
    void aVillagerRevivedFromItsGraveGetsItsThingsBackAndItAndItsFamilyThankTheRescuer() {
        BlockPos at = Kin.plot(), grave = at.offset(4, 0, 0);
        Kin.L.setBlockAndUpdate(grave, BlocksMCA.TOMBSTONE.defaultBlockState());
        ServerPlayer rescuer = Kin.player("Rescuer", at.offset(-4, 0, 0));
        VillagerEntityMCA mother = Kin.person(at), son = Kin.child(at.offset(2, 0, 2), mother);
        mother.getInventory().addItem(new ItemStack(Items.BREAD, 3));
        Kin.kill(mother);
        // Thirty ticks give time for the death, the item drop and the son's mourning memory to
        // appear.
        TestServer.tick(30);
        assertTrue(son.getBrain().hasMemoryValue(MemoryModuleTypeMCA.MOURNING_PERSON));
        // getFirst throws if no item entity lies within three blocks, so this also checks that the
        // bread dropped near the body.
        ItemEntity bread = Kin.L.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(3)).getFirst();
        assertEquals(mother.getUUID(), DeathDropRecovery.owner(bread).orElseThrow());

        Kin.revive(rescuer, mother.getUUID());
        VillagerEntityMCA revived = (VillagerEntityMCA) Kin.L.getEntity(mother.getUUID());
        assertTrue(revived.isAlive());
        assertFalse(((TombstoneBlock.Data) Kin.L.getBlockEntity(grave)).hasEntity());
        FamilyTreeNode node = revived.getRelationships().getFamilyEntry();
        assertFalse(node.isDeceased());
        assertEquals(rescuer.getUUID(), node.lastRevivalRescuer());
        assertEquals(3, revived.getInventory().countItem(Items.BREAD));
        assertTrue(bread.isRemoved());
        // The hearts and the end of mourning are checked only after a tick, not right after the
        // revive call returns.
        TestServer.tick(1);
        assertEquals(10, revived.getVillagerBrain().getMemoriesForPlayer(rescuer).getHearts());
        assertEquals(5, son.getVillagerBrain().getMemoriesForPlayer(rescuer).getHearts());
        assertFalse(son.getBrain().hasMemoryValue(MemoryModuleTypeMCA.MOURNING_PERSON));
        // After 20 more ticks the hearts are still exactly 10, so the thanks is given once and not
        // on every tick.
        TestServer.tick(20);
        assertEquals(10, revived.getVillagerBrain().getMemoriesForPlayer(rescuer).getHearts());
    }
}
