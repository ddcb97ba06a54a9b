/*
 * Tests villagers who break a fall by placing water. faller flattens the ground and puts a farmer
 * 16 blocks above y 64, and landed waits up to 60 ticks for it to touch ground below y 65. Tests
 * change the day time, the mobGriefing rule and the world, so clean puts back the day time
 * captured when the instance was built, clears spawned entities, and sets griefing to true again.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.*;

class WaterBucketClutchTest {
    private final long time = L.getDayTime();

    @AfterEach
    void clean() {
        time(time);
        clear();
        griefing(true);
    }

    private static VillagerEntityMCA faller(int x) {
        flat(at(x, 0), 4);
        return farmer(at(x, 0).above(16));
    }

    private static void landed(VillagerEntityMCA person) {
        waitFor(60, () -> person.onGround() && person.getY() < 65);
    }

    @Test
    void aBucketBreaksTheFall() {
        var person = faller(6600);
        // With a bucket, the farmer must land at 20 health; within 20 more ticks the water at y 64
        // must be gone, no Placed entry may remain in its clutch state, and the bucket must be
        // back in its inventory.
        person.getInventory().addItem(new ItemStack(Items.WATER_BUCKET));
        landed(person);
        assertEquals(20, person.getHealth());
        waitFor(20, () -> L.getBlockState(at(6600, 0)).isAir() && !person.getWaterClutchState().contains("Placed"));
        assertEquals(1, person.getInventory().countItem(Items.WATER_BUCKET));
    }

    @Test
    void virtualWaterIsClearedOnDeath() {
        // This farmer has no bucket, yet water still appears at the landing spot; 100 generic
        // damage must remove it at once, with no tick in between.
        var person = faller(6620);
        waitFor(60, () -> person.getWaterClutchState().getBooleanOr("Placed", false));
        assertTrue(L.getBlockState(at(6620, 0)).is(Blocks.WATER));
        person.hurtServer(L, L.damageSources().generic(), 100);
        assertTrue(L.getBlockState(at(6620, 0)).isAir());
    }

    @Test
    void withoutMobGriefingAnOperatorDecides() {
        // Without mob griefing the first fall hurts and the op, given level 4, is asked for
        // permission. The command returns 1, and a second drop from y 80 then ends at full health.
        griefing(false);
        var op = player("op", at(6640, 8));
        TestServer.SERVER.getPlayerList().op(op.getUUID(), 4);
        var person = faller(6640);
        landed(person);
        assertTrue(person.getHealth() < 20 && said(op, "mca.clutch.permission"));
        assertEquals(1, command(op, "/mca clutch yes " + person.getUUID()));
        person.setHealth(20);
        person.teleportTo(6640.5, 80, 0.5);
        landed(person);
        assertEquals(20, person.getHealth());
        away(op);
    }

    @Test
    void aBadlyHurtVillagerLeapsOffATower() {
        flat(at(6660, 0), 8);
        // An 8-layer stone tower, 5 by 5, covers x 6658..6662, y 64..71, z -2..2, so the farmer
        // and the AI-less zombie stand at y 72.
        for (BlockPos pos : BlockPos.betweenClosed(6658, 64, -2, 6662, 71, 2)) set(pos, Blocks.STONE);
        var person = farmer(at(6662, 0).above(8));
        var zombie = spawn(EntityType.ZOMBIE, at(6659, 0).above(8));
        zombie.setNoAi(true);
        time(1000);
        tick(2);
        // 17 damage leaves 3 of 20 health, and the clutch must start within 10 ticks.
        person.hurtServer(L, L.damageSources().mobAttack(zombie), 17);
        waitFor(10, () -> WaterBucketClutch.active(person));
        landed(person);
        zombie.discard();
        // Down off the tower without a scratch from the fall.
        assertEquals(3, person.getHealth());
        for (BlockPos pos : BlockPos.betweenClosed(6658, 64, -2, 6662, 71, 2)) set(pos, Blocks.AIR);
    }

    @Test
    void aVillagerStuckOnAPillarJumpsDown() {
        flat(at(6680, 0), 6);
        // A one-block stone pillar from y 64 to 69 with the farmer on top; the farmer must start a
        // clutch unprompted within 40 ticks and land at 20 health.
        for (int y = 64; y < 70; y++) set(new BlockPos(6680, y, 0), Blocks.STONE);
        var person = farmer(at(6680, 0).above(6));
        waitFor(40, () -> WaterBucketClutch.active(person));
        landed(person);
        assertEquals(20, person.getHealth());
        for (int y = 64; y < 70; y++) set(new BlockPos(6680, y, 0), Blocks.AIR);
    }
}
