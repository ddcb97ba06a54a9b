/*
 * Arms a guard with a trident and follows its throw through. The guard starts using the item
 * within 40 ticks. A trident it owns, tagged mca_archer_trident, appears within 16 blocks in 25
 * ticks. The zombie nine blocks off is hurt in 20 more ticks, and the guard still holds a trident
 * afterwards.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class TridentAttackTaskTest {
    @Test
    void aGuardChargesThenThrowsATridentThatHitsWithinFifteenBlocks() {
        BlockPos center = BrainKit.area();
        VillagerEntityMCA guard = BrainKit.person(center, ProfessionsMCA.GUARD);
        guard.setItemInHand(guard.getDominantHand(), new ItemStack(Items.TRIDENT));
        Zombie zombie = BrainKit.mob(EntityType.ZOMBIE, center.offset(9, 0, 0), true);
        assertTrue(BrainKit.tickUntil(guard::isUsingItem, 40), "charges");
        // Owner and tag pick out the guard's own thrown trident from any other trident in range.
        assertTrue(BrainKit.tickUntil(() -> !BrainKit.level().getEntitiesOfClass(ThrownTrident.class, guard.getBoundingBox().inflate(16),
                trident -> trident.getOwner() == guard && trident.entityTags().contains("mca_archer_trident")).isEmpty(), 25), "throws");
        assertTrue(BrainKit.tickUntil(() -> zombie.getHealth() < zombie.getMaxHealth(), 20), "hits");
        // Throwing must not use up the held trident; it may be found in either hand.
        assertTrue(guard.getMainHandItem().is(Items.TRIDENT) || guard.getOffhandItem().is(Items.TRIDENT), "keeps its own");
        zombie.discard();
    }
}
