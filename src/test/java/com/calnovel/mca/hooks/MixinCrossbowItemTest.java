/*
 * Gives an archer villager a crossbow, with a zombie ten blocks east. It checks that within 60
 * ticks an arrow owned by the archer and tagged mca_archer_shot exists within 16 blocks, and that
 * the zombie is hurt within 20 more ticks.
 */
package com.calnovel.mca.hooks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class MixinCrossbowItemTest {
    @Test
    void aVillagersCrossbowShotIsMarkedAsAnArchersShotAndHits() {
        BlockPos center = BrainKit.area();
        VillagerEntityMCA archer = BrainKit.person(center, ProfessionsMCA.ARCHER);
        archer.setItemInHand(archer.getDominantHand(), new ItemStack(Items.CROSSBOW));
        Zombie zombie = BrainKit.mob(EntityType.ZOMBIE, center.offset(10, 0, 0), true);
        assertTrue(BrainKit.tickUntil(() -> !BrainKit.level().getEntitiesOfClass(Arrow.class, archer.getBoundingBox().inflate(16),
                arrow -> arrow.getOwner() == archer && arrow.entityTags().contains("mca_archer_shot")).isEmpty(), 60));
        assertTrue(BrainKit.tickUntil(() -> zombie.getHealth() < zombie.getMaxHealth(), 20));
        // The zombie is removed so it stays out of the level once the test ends.
        zombie.discard();
    }
}
