/*
 * Tests VillagerTasksMCA's schedule, danger and guard rules on fresh BrainKit ground. A farmer
 * must work at day time 3000, rest at 13000, and at 1000 panic when a zombie is 5 blocks away,
 * then run until idle and more than 7.9 blocks off. A zombie 10 blocks away is no danger until it
 * hits the villager. A guard must fight and wound a zombie 6 blocks off. Under a stay order it
 * must not pursue or fight one 12 blocks away. Every zombie comes from zombie(), without AI, so
 * only the villagers move.
 */
package com.calnovel.mca.entity.ai.brain;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.BrainKit;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.schedule.Activity;

import org.junit.jupiter.api.Test;

class VillagerTasksMCATest {
    /**
     * Still zombies, marked to stay, so distances depend only on the villagers.
     */
    private static Zombie zombie(BlockPos pos) {
        return BrainKit.mob(EntityType.ZOMBIE, pos, true);
    }

    @Test
    void theScheduleSetsWorkAndRestAndAZombieNearbyBringsPanicAndFlight() {
        BlockPos center = BrainKit.area();
        VillagerEntityMCA farmer = BrainKit.person(center, VillagerProfession.FARMER);
        // BrainKit.at restores the day time after each block, so the three checks do not leak time
        // into one another.
        BrainKit.at(3000, () -> assertTrue(BrainKit.tickUntil(() -> farmer.getBrain().isActive(Activity.WORK), 2)));
        BrainKit.at(13000, () -> assertTrue(BrainKit.tickUntil(() -> farmer.getBrain().isActive(Activity.REST), 2)));
        BrainKit.at(1000, () -> {
            Zombie zombie = zombie(center.offset(5, 0, 0));
            assertTrue(BrainKit.tickUntil(() -> farmer.getVillagerBrain().isPanicking(), 40));
            // It flees out of the zombie's 8 blocks, and the day goes on.
            assertTrue(BrainKit.tickUntil(() -> farmer.getBrain().isActive(Activity.IDLE), 100));
            // 7.9 leaves a little room below the 8-block limit for rounding in the distance.
            assertTrue(farmer.distanceTo(zombie) > 7.9, "fled " + farmer.distanceTo(zombie));
            zombie.discard();
        });
    }

    @Test
    void aZombieBeyondEightBlocksIsNoDangerUnlessItHitTheVillager() {
        BlockPos center = BrainKit.area();
        VillagerEntityMCA person = BrainKit.person(center);
        Zombie zombie = zombie(center.offset(10, 0, 0));
        // Twenty-five ticks give the person's sensors time to notice the distant zombie before the
        // check.
        TestServer.tick(25);
        assertFalse(VillagerTasksMCA.isInDanger(person));
        // Even at 10 blocks, a hit from the zombie puts the person in danger.
        person.hurtServer(BrainKit.level(), BrainKit.level().damageSources().mobAttack(zombie), 1.0f);
        assertTrue(VillagerTasksMCA.isInDanger(person));
        zombie.discard();
    }

    @Test
    void aGuardFightsItsEnemyButUnderAStayOrderOnlyNearby() {
        BlockPos center = BrainKit.area();
        VillagerEntityMCA guard = BrainKit.person(center, ProfessionsMCA.GUARD);
        Zombie zombie = zombie(center.offset(6, 0, 0));
        assertTrue(BrainKit.tickUntil(() -> guard.getBrain().isActive(Activity.FIGHT), 40));
        assertTrue(BrainKit.tickUntil(() -> zombie.getHealth() < zombie.getMaxHealth(), 100), "hits it");
        zombie.discard();
        TestServer.tick(2);
        guard.getVillagerBrain().setMoveState(MoveState.STAY, null);
        // The far zombie is placed 12 blocks from where the guard now stands, since the fight may
        // have moved it.
        Zombie far = zombie(guard.blockPosition().offset(12, 0, 0));
        TestServer.tick(25);
        // Under the stay order the zombie is out of reach for pursuit, so the guard must not enter
        // FIGHT.
        assertFalse(VillagerTasksMCA.canPursueFromVillage(guard, far));
        assertFalse(guard.getBrain().isActive(Activity.FIGHT));
        far.discard();
    }
}
