/*
 * Checks an idle cleric at day time 1000 holding one golden apple. It must go to a Nether-tagged
 * piglin seven blocks away and feed it the apple, which OverworldPiglins then reports as apple
 * immunity. The cleric's inventory must end up empty.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;
import com.calnovel.mca.server.OverworldPiglins;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ProtectPiglinTaskTest {
    @Test
    void anIdleClericFeedsANetherPiglinItsGoldenApple() {
        BlockPos center = BrainKit.area();
        BrainKit.at(1000, () -> {
            VillagerEntityMCA cleric = BrainKit.person(center, VillagerProfession.CLERIC);
            cleric.getInventory().addItem(new ItemStack(Items.GOLDEN_APPLE));
            // A piglin from the Nether, not protected from zombification as the Overworld's are.
            Piglin piglin = BrainKit.mob(EntityType.PIGLIN, center.offset(7, 0, 0), true);
            piglin.addTag("mca_piglin_nether_origin");
            // Immunity is the observable result of the feeding, checked through OverworldPiglins
            // rather than the piglin's own state.
            assertTrue(BrainKit.tickUntil(() -> OverworldPiglins.hasAppleImmunity(piglin), 150));
            // An empty inventory shows the one apple was spent on the piglin.
            assertTrue(cleric.getInventory().isEmpty());
            piglin.discard();
        });
    }
}
