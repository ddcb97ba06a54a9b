/*
 * Checks two ways villagers heal iron golems. A plain villager with an iron ingot spends it to
 * take a golem from 50 to 75 health. An armorer with nothing in hand heals one from 50 to 60. The
 * two setups are ten blocks apart so each villager finds its own golem.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class RepairGolemTaskTest {
    /**
     * Every golem starts at 50 health, so each heal shows as an exact step above that.
     */
    private static IronGolem hurtGolem(BlockPos pos) {
        IronGolem golem = BrainKit.mob(EntityType.IRON_GOLEM, pos, true);
        golem.setHealth(50.0f);
        return golem;
    }

    @Test
    void anIronIngotHealsAGolem25AndAnArmorerHeals10WithoutOne() {
        BlockPos center = BrainKit.area();
        VillagerEntityMCA smith = BrainKit.person(center);
        smith.getInventory().addItem(new ItemStack(Items.IRON_INGOT));
        IronGolem golem = hurtGolem(center.offset(5, 0, 0));
        assertTrue(BrainKit.tickUntil(() -> golem.getHealth() > 50.0f, 200));
        // Waiting only until health first rises above 50, then expecting 75, pins the ingot heal
        // at exactly 25 in one step.
        assertEquals(75.0f, golem.getHealth());
        assertTrue(smith.getInventory().isEmpty());
        golem.discard();

        VillagerEntityMCA armorer = BrainKit.person(center.offset(0, 0, 10), VillagerProfession.ARMORER);
        IronGolem other = hurtGolem(center.offset(5, 0, 10));
        assertTrue(BrainKit.tickUntil(() -> other.getHealth() > 50.0f, 200));
        // 60 is 50 plus the armorer's 10, again taken at the first rise.
        assertEquals(60.0f, other.getHealth());
        other.discard();
    }
}
