/*
 * A golden apple cures a skeleton only while the skeleton has weakness. The first use does
 * nothing. The second takes one apple and swaps weakness for strength. After 20 ticks the skeleton
 * is still alive. Forcing the cure with the given prefix turns it into an adult zombie villager
 * without strength, and the area is cleared at the end.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Creatures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.entity.ZombieVillagerEntityMCA;
import com.calnovel.mca.entity.ai.relationship.AgeState;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class SkeletonCuringTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    @Test
    void appleCuresSkeleton() {
        var at = site(5950, -150, 4);
        var player = listener("skeleton_curer", 5950, -148);
        player.setItemInHand(HAND, new ItemStack(Items.GOLDEN_APPLE, 2));
        var skeleton = spawn(EntityType.SKELETON, 5950, -150);
        // With no weakness the interaction does not consume the action. The apple count stays at
        // 2, so the later count of 1 comes from the second interaction alone.
        assertFalse(skeleton.interact(player, HAND).consumesAction());
        skeleton.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600));
        skeleton.interact(player, HAND);
        assertEquals(1, player.getMainHandItem().getCount());
        assertTrue(skeleton.hasEffect(MobEffects.STRENGTH) && !skeleton.hasEffect(MobEffects.WEAKNESS));
        tick(20);
        assertTrue(skeleton.isAlive());
        cureNow(skeleton, "mca_skeleton_cure:");
        var cured = near(ZombieVillagerEntityMCA.class, at);
        assertEquals(AgeState.ADULT, cured.getAgeState());
        assertFalse(cured.hasEffect(MobEffects.STRENGTH));
        clear(at, 4);
    }
}
