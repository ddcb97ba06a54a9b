/*
 * Fills a seven by seven, two-deep block of water and places a villager in its middle. Within 150
 * ticks the villager must be out of the water and standing on ground.
 */
package com.calnovel.mca.entity.ai.navigation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class FluidEscapeControllerTest {
    @Test
    void aVillagerInAPoolWithNowhereToGoClimbsOutOntoDryGround() {
        BlockPos center = BrainKit.area();
        BrainKit.fill(center.offset(-3, 0, -3), center.offset(3, 1, 3), Blocks.WATER);
        VillagerEntityMCA person = BrainKit.person(center);
        // Confirming the villager starts in water means a pass shows it climbed out rather than
        // never being in.
        assertTrue(person.isInWater());
        assertTrue(BrainKit.tickUntil(() -> !person.isInWater() && person.onGround(), 150));
    }
}
