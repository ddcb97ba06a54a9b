/*
 * Puts a trident-holding guard and a zombie twenty blocks apart in a water channel one block deep,
 * then alerts the guard to the zombie. It checks that underwater navigation takes over within 5
 * ticks, that the zombie is hurt within 200 ticks, and that the guard is then under 15 blocks
 * away.
 */
package com.calnovel.mca.entity.ai.navigation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class UnderwaterNavigationTest {
    @Test
    void aTridentGuardSwimsIntoRangeOfAZombieInTheWater() {
        BlockPos center = BrainKit.area();
        // The channel is 23 blocks long and 3 wide, covering both spawn points at x offsets -10
        // and 10.
        BrainKit.fill(center.offset(-11, 0, -1), center.offset(11, 0, 1), Blocks.WATER);
        VillagerEntityMCA guard = BrainKit.person(center.offset(-10, 0, 0), ProfessionsMCA.GUARD);
        guard.setItemInHand(guard.getDominantHand(), new ItemStack(Items.TRIDENT));
        Zombie zombie = BrainKit.mob(EntityType.ZOMBIE, center.offset(10, 0, 0), true);
        VillagerEntityMCA.notifyNearbyGuards(BrainKit.level(), guard, zombie, 0);
        assertTrue(BrainKit.tickUntil(() -> UnderwaterNavigation.active(guard), 5));
        // Out of its 15 blocks, no path is walked: the swim brings it near, then it throws.
        assertTrue(BrainKit.tickUntil(() -> zombie.getHealth() < zombie.getMaxHealth(), 200));
        assertTrue(guard.distanceTo(zombie) < 15);
        // The zombie is removed so it does not keep acting in the level after the checks.
        zombie.discard();
    }
}
