/*
 * Checks the spouse defense path. A farmer married to a player is told by
 * FamilyDefense.onPlayerHurt that a zombie hurt that player. It must enter the FIGHT activity
 * within 2 ticks, then bring the zombie's health below its maximum within 100 ticks.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;
import com.calnovel.mca.server.FamilyDefense;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class FamilyDefenseTaskTest {
    @Test
    void aSpouseRunsToTheMobThatHurtItsPlayerAndHitsIt() {
        BlockPos center = BrainKit.area();
        VillagerEntityMCA spouse = BrainKit.person(center, VillagerProfession.FARMER);
        // The player and the zombie are both about seven blocks from the spouse, so the spouse has
        // to walk over before any hit can land.
        ServerPlayer player = TestServer.join("brainSpouse", Vec3.atBottomCenterOf(center.offset(6, 0, 2)));
        spouse.getRelationships().marry(player);
        Zombie zombie = BrainKit.mob(EntityType.ZOMBIE, center.offset(7, 0, 0), true);
        FamilyDefense.onPlayerHurt(BrainKit.level(), player, zombie);
        assertTrue(BrainKit.tickUntil(() -> spouse.getBrain().isActive(Activity.FIGHT), 2));
        // Any drop below maximum health counts, so a single hit is enough to pass.
        assertTrue(BrainKit.tickUntil(() -> zombie.getHealth() < zombie.getMaxHealth(), 100));
        zombie.discard();
    }
}
