/*
 * Checks that reviving a villager removes the tulips a mourner placed on their grave but keeps a
 * tulip that a player broke and replanted in the same spot. GraveFlowers.place is called twice for
 * the mourner, and then the 3x3x3 box around the grave is scanned for the two tulips.
 */
package com.calnovel.mca.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.BlocksMCA;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class GraveFlowersTest {
    @Test
    void aRevivalClearsTheMournersTulipsButNotOneAPlayerReplantedWhereATulipWasBroken() {
        BlockPos at = Kin.plot(), grave = at.offset(4, 0, 0);
        Kin.L.setBlockAndUpdate(grave, BlocksMCA.TOMBSTONE.defaultBlockState());
        ServerPlayer rescuer = Kin.player("Gardener", at.offset(-4, 0, 0));
        VillagerEntityMCA victim = Kin.person(at), mourner = Kin.person(at.offset(0, 0, 5));
        Kin.kill(victim);
        assertTrue(GraveFlowers.place(Kin.L, grave, mourner, new ItemStack(Items.RED_TULIP)));
        assertTrue(GraveFlowers.place(Kin.L, grave, mourner, new ItemStack(Items.RED_TULIP)));
        // Each position is made immutable because betweenClosedStream reuses one mutable BlockPos.
        List<BlockPos> tulips = BlockPos.betweenClosedStream(grave.offset(-1, -1, -1), grave.offset(1, 1, 1))
                .filter(pos -> Kin.L.getBlockState(pos).is(Blocks.RED_TULIP)).map(BlockPos::immutable).toList();
        assertEquals(2, tulips.size());
        // Breaking the first tulip and planting a new one in its place makes it the player's
        // flower, which the revival must leave standing.
        Kin.L.setBlockAndUpdate(tulips.get(0), Blocks.AIR.defaultBlockState());
        Kin.L.setBlockAndUpdate(tulips.get(0), Blocks.RED_TULIP.defaultBlockState());
        Kin.revive(rescuer, victim.getUUID());
        assertTrue(Kin.L.getBlockState(tulips.get(0)).is(Blocks.RED_TULIP));
        assertTrue(Kin.L.getBlockState(tulips.get(1)).isAir());
    }
}
