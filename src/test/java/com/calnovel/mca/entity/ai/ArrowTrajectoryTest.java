/*
 * Tests ArrowTrajectory two ways: an archer with a bow must wound a still zombie 14 blocks away
 * within 80 ticks, and the pure elevation function must give a positive angle that rises when a
 * drag argument is added.
 */
package com.calnovel.mca.entity.ai;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ArrowTrajectoryTest {
    @Test
    void anArcherLoosesItsBowAtTheElevationThatLandsOnAFarTarget() {
        BlockPos center = BrainKit.area();
        VillagerEntityMCA archer = BrainKit.person(center, ProfessionsMCA.ARCHER);
        archer.setItemInHand(archer.getDominantHand(), new ItemStack(Items.BOW));
        Zombie zombie = BrainKit.mob(EntityType.ZOMBIE, center.offset(14, 0, 0), true);
        // Any drop below max health counts as a hit that landed.
        assertTrue(BrainKit.tickUntil(() -> zombie.getHealth() < zombie.getMaxHealth(), 80));
        zombie.discard();
    }

    @Test
    void dragRaisesTheAim() {
        double air = ArrowTrajectory.elevation(3, 0, 1.6);
        // The three-argument call is the no-drag case; adding 0.6 must give a steeper aim.
        assertTrue(ArrowTrajectory.elevation(3, 0, 1.6, 0.6) > air && air > 0);
    }
}
