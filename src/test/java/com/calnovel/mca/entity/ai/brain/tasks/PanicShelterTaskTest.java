/*
 * Tests sheltering and fleeing to family. Rain, forced with setWeatherParameters, must send an
 * idle villager into a hut or a walled room, with fences made passable only while it travels. A
 * villager bitten by a zombie must run to its married player and send the relative_help message.
 * The weather tests keep the world's earlier rain flag and put it back in a finally block, so a
 * failed assertion still leaves the weather as it was.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.PathType;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class PanicShelterTaskTest {
    @Test
    void rainSendsAnIdleVillagerIndoorsFencesPassableOnTheWayOnly() {
        BlockPos center = BrainKit.area();
        BrainKit.hut(center);
        VillagerEntityMCA person = BrainKit.person(center.offset(7, 0, 0));
        boolean raining = BrainKit.level().isRaining();
        // A clear time of 0, a rain time of 6000 and raining true start rain at once and keep it
        // up for the whole wait.
        BrainKit.level().setWeatherParameters(0, 6000, true, false);
        try {
            BrainKit.at(1000, () -> {
                // A fence malus of 0 means the villager treats fences as passable, which is
                // expected within 40 ticks while it is heading for shelter.
                assertTrue(BrainKit.tickUntil(() -> person.getPathfindingMalus(PathType.FENCE) == 0.0f, 40), "on its way");
                assertTrue(BrainKit.tickUntil(() -> PanicShelterTask.sheltered(BrainKit.level(), person, person.blockPosition()), 200));
            });
        } finally {
            // A clear time of 6000 with rain time 0 ends the rain and keeps the sky clear through
            // the restore check below.
            BrainKit.level().setWeatherParameters(6000, 0, raining, false);
        }
        assertTrue(BrainKit.tickUntil(() -> person.getPathfindingMalus(PathType.FENCE) < 0, 200), "restored when the rain is over");
        // Once dry, the malus must go back to the fence type's own default, so no changed value is
        // left on the villager.
        assertEquals(PathType.FENCE.getMalus(), person.getPathfindingMalus(PathType.FENCE));
    }

    @Test
    void inRainAVillagerGoesRoundTheWallThroughTheDoorwayAndStaysIn() {
        BlockPos center = BrainKit.area();
        // A solid stone block five wide and three high is hollowed to a three by three room two
        // high. A two-high gap is then cut in its wall at x minus 2, the room's only doorway.
        BrainKit.fill(center.offset(-2, 0, -2), center.offset(2, 2, 2), Blocks.STONE);
        BrainKit.fill(center.offset(-1, 0, -1), center.offset(1, 1, 1), Blocks.AIR);
        BrainKit.fill(center.offset(-2, 0, 0), center.offset(-2, 1, 0), Blocks.AIR);
        VillagerEntityMCA person = BrainKit.person(center.offset(-7, 0, 0));
        boolean raining = BrainKit.level().isRaining();
        BrainKit.level().setWeatherParameters(0, 6000, true, false);
        try {
            BrainKit.at(1000, () -> {
                // Being past center x minus 1 puts the villager inside the room, beyond the
                // doorway in the wall at center minus 2.
                assertTrue(BrainKit.tickUntil(() -> person.getX() > center.getX() - 1, 400), "went in");
                // A further 100 ticks of rain check that the villager does not wander out again
                // once sheltered.
                TestServer.tick(100);
                assertTrue(PanicShelterTask.sheltered(BrainKit.level(), person, person.blockPosition()), "stayed in");
            });
        } finally {
            BrainKit.level().setWeatherParameters(6000, 0, raining, false);
            person.discard();
        }
    }

    @Test
    void aFrightenedVillagerRunsToItsPlayerSpouseAndAsksForHelp() {
        BlockPos center = BrainKit.area();
        VillagerEntityMCA wife = BrainKit.person(center);
        ServerPlayer husband = TestServer.join("brainHusband", Vec3.atBottomCenterOf(center.offset(-12, 0, 0)));
        wife.getRelationships().marry(husband);
        Zombie zombie = BrainKit.mob(EntityType.ZOMBIE, center.offset(4, 0, 0), true);
        // Bitten, it stays in danger as it runs.
        wife.hurtServer(BrainKit.level(), BrainKit.level().damageSources().mobAttack(zombie), 1.0f);
        BrainKit.at(1000, () -> assertTrue(BrainKit.tickUntil(() -> BrainKit.told(husband, "mca.panic.relative_help"), 200)));
        zombie.discard();
        // Distance is checked after the message is seen, so the wife must have come within four
        // blocks of the husband, who started twelve blocks away.
        assertTrue(wife.distanceTo(husband) < 4, "came to him");
        wife.discard();
    }
}
