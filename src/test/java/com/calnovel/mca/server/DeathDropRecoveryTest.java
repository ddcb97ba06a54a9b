/*
 * Checks how bread drops marked with a villager owner behave on the ground. Unmarked drops merge
 * with each other. A drop marked for an owner that has been discarded stays apart from them. A
 * drop marked for a living owner ends up in that owner's inventory.
 */
package com.calnovel.mca.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class DeathDropRecoveryTest {
    /**
     * Spawns one bread stack centred on the block at height 64. A null owner leaves it unmarked,
     * and marking happens before the entity joins.
     */
    private static ItemEntity drop(BlockPos at, VillagerEntityMCA owner) {
        ItemEntity item = new ItemEntity(Kin.L, at.getX() + 0.5, 64, at.getZ() + 0.5, new ItemStack(Items.BREAD));
        if (owner != null) DeathDropRecovery.mark(item, owner);
        Kin.L.addFreshEntity(item);
        return item;
    }

    @Test
    void markedDropsMergeOnlyWithTheSameOwnersAndGoBackToTheirLivingOwner() {
        BlockPos at = Kin.plot();
        VillagerEntityMCA gone = Kin.person(at.offset(8, 0, 8));
        ItemEntity plain = drop(at, null), other = drop(at, null), marked = drop(at, gone);
        gone.discard();
        TestServer.tick(42);
        // Exactly one of the two plain drops was absorbed, and the survivor now holds a count of
        // 2.
        assertTrue(plain.isRemoved() != other.isRemoved());
        assertEquals(2, (plain.isRemoved() ? other : plain).getItem().getCount());
        // The marked drop neither merged nor vanished, even though its owner is gone.
        assertFalse(marked.isRemoved());

        VillagerEntityMCA owner = Kin.person(at.offset(8, 0, 8));
        // With its AI off the owner stays at (8, 0, 8), so it does not walk to the bread lying at
        // (0, 0, 4).
        owner.setNoAi(true);
        ItemEntity mine = drop(at.offset(0, 0, 4), owner);
        TestServer.tick(40);
        assertTrue(mine.isRemoved());
        assertEquals(1, owner.getInventory().countItem(Items.BREAD));
    }
}
