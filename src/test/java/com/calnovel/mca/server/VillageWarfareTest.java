/*
 * Drives village wars through console commands and checks their effects. The commands covered are
 * a timed declaration with cancel, friendly pacts, fighting between guards, fun wars that knock
 * fighters out, and conquest followed by an uprising. Each test builds its villages at its own
 * coordinates, and teardown clears them. The helper conquer fills the miners field with the
 * loser's two miners, and the last two tests read that field afterwards.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.WarSetup.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VillageWarfareTest {
    @AfterEach
    void clear() {
        WarSetup.clear();
    }

    @Test
    void aWarDeclaredOnTheConsoleStartsAfterItsCountdownAndCancellingMakesPeace() {
        Village a = village(at(3100, 0)), b = village(at(3200, 0));
        ServerPlayer watcher = player("war_watcher", at(3110, 0));
        // The last argument is the countdown in minutes, here one.
        console("mca war declare " + a.getId() + " " + b.getId() + " 1");
        assertTrue(told(watcher, "mca.war.declared"));
        // The first pending war near village a records that one-minute countdown.
        assertEquals(1, VillageWarfare.get(L).nearby(a).getCompound(0).orElseThrow().getIntOr("Minutes", 0));
        // 1180 ticks is 20 short of one minute at 20 ticks a second, so the two villages must not
        // be enemies yet. The 20 further ticks below reach 1200, and the war starts.
        TestServer.tick(1180);
        assertFalse(VillageWarfare.areEnemies(L, a.getId(), b.getId()));
        VillagerEntityMCA guard = person(at(3100, 4), ProfessionsMCA.GUARD, a);
        person(at(3200, 4), ProfessionsMCA.GUARD, b);
        TestServer.tick(20);
        assertTrue(VillageWarfare.areEnemies(L, a.getId(), b.getId()));
        assertTrue(told(watcher, "mca.war.started"));
        assertTrue(VillageWarfare.isFighting(guard));
        // The ids are given in reverse order, and the cancel still makes peace.
        console("mca war cancel " + b.getId() + " " + a.getId());
        assertTrue(told(watcher, "mca.war.peace"));
        assertFalse(VillageWarfare.get(L).isBusy(a.getId()));
    }

    @Test
    void aFriendlyPactRefusesWarsAndEndsARunningOne() {
        Village a = village(at(3100, 100)), b = village(at(3200, 100));
        person(at(3100, 104), ProfessionsMCA.GUARD, a);
        person(at(3200, 104), ProfessionsMCA.GUARD, b);
        // The first friendly call sets a pact, so the declaration after it is refused. The second
        // call with the same order lifts the pact, so the next declaration succeeds. The third
        // call, with the ids reversed, sets the pact again and ends the running war.
        console("mca war friendly " + a.getId() + " " + b.getId());
        assertTrue(VillageWarfare.get(L).isFriendly(b.getId(), a.getId()));
        console("mca war declare " + a.getId() + " " + b.getId() + " 0");
        assertFalse(VillageWarfare.get(L).isBusy(a.getId()));
        console("mca war friendly " + a.getId() + " " + b.getId());
        console("mca war declare " + a.getId() + " " + b.getId() + " 0");
        assertTrue(VillageWarfare.areEnemies(L, a.getId(), b.getId()));
        console("mca war friendly " + b.getId() + " " + a.getId());
        assertFalse(VillageWarfare.get(L).isBusy(a.getId()));
    }

    @Test
    void guardsFightTheEnemyAndGolemsKeepToTheirSide() {
        // The villages are 60 blocks apart. The guards stand one block apart between them and the
        // golem stands at village a.
        Village a = village(at(3300, 100)), b = village(at(3360, 100));
        VillagerEntityMCA guardA = person(at(3330, 100), ProfessionsMCA.GUARD, a);
        VillagerEntityMCA guardB = person(at(3331, 100), ProfessionsMCA.GUARD, b);
        IronGolem golem = spawn(EntityType.IRON_GOLEM, at(3300, 110));
        console("mca war declare " + a.getId() + " " + b.getId() + " 0");
        TestServer.tick(40);
        assertTrue(VillageWarfare.isEnemy(guardA, guardB));
        assertSame(guardB, VillageWarfare.nearestOpponent(guardA).orElseThrow());
        // Within 40 ticks at least one of the two guards has taken damage.
        assertTrue(guardA.getHealth() < guardA.getMaxHealth() || guardB.getHealth() < guardB.getMaxHealth());
        assertSame(guardB, golem.getTarget());
        // Trying to point the golem at its own side's guard is refused, and it keeps the enemy
        // guard as its target.
        golem.setTarget(guardA);
        assertSame(guardB, golem.getTarget());
    }

    @Test
    void aFunWarKnocksFightersOutAndRestoresThemAtItsEnd() {
        Village a = village(at(3500, 0)), b = village(at(3600, 0));
        person(at(3500, 4), ProfessionsMCA.GUARD, a);
        VillagerEntityMCA guard = person(at(3600, 4), ProfessionsMCA.GUARD, b);
        IronGolem golem = spawn(EntityType.IRON_GOLEM, at(3600, 8));
        // A guard with no home fights for the nearest village, and is knocked out like the others.
        VillagerEntityMCA homeless = person(at(3604, 4), ProfessionsMCA.GUARD, null);
        ServerPlayer watcher = player("war_watcher", at(3550, 0));
        console("mca war fun " + a.getId() + " " + b.getId() + " 0");
        // Two ticks after the fun-war command, the kills below happen while the war is running.
        TestServer.tick(2);
        kill(guard);
        kill(golem);
        kill(homeless);
        // In a fun war a kill leaves the fighter alive, invisible, without AI and knocked out. The
        // homeless guard and the golem are treated the same way.
        assertTrue(guard.isAlive() && guard.isInvisible() && guard.isNoAi() && VillageWarfare.knockedOut(guard));
        assertTrue(homeless.isAlive() && VillageWarfare.knockedOut(homeless));
        assertTrue(golem.isAlive() && VillageWarfare.knockedOut(golem));
        until(() -> !VillageWarfare.get(L).isBusy(a.getId()), 40);
        assertTrue(told(watcher, "mca.war.fun.ended"));
        // When the war ends the knocked-out state is undone: visible again, AI back, no longer
        // knocked out.
        assertFalse(guard.isInvisible() || guard.isNoAi() || VillageWarfare.knockedOut(guard) || golem.isNoAi());
        // Unlike the conquest below, the losing village still exists after a fun war.
        assertTrue(VillageManager.get(L).getOrEmpty(b.getId()).isPresent());
    }

    /**
     * Filled by conquer with the loser's two miners, and read by the tests that call it.
     */
    private VillagerEntityMCA[] miners;

    /** The village at x beats the one 100 east, whose only guard falls: its two miners become the winner's. */
    private Village conquer(int x, Village[] loser) {
        // The loser is passed back through the one-element array, since the method already returns
        // the winner.
        Village a = village(at(x, 0)), b = loser[0] = village(at(x + 100, 0));
        person(at(x, 4), ProfessionsMCA.GUARD, a);
        VillagerEntityMCA guard = person(at(x + 100, 4), ProfessionsMCA.GUARD, b);
        miners = new VillagerEntityMCA[] {person(at(x + 100, 6), ProfessionsMCA.MINER, b), person(at(x + 102, 6), ProfessionsMCA.MINER, b)};
        console("mca war declare " + a.getId() + " " + b.getId() + " 0");
        // Killing the loser's only guard ends the war.
        kill(guard);
        until(() -> !VillageWarfare.get(L).isBusy(a.getId()), 40);
        return a;
    }

    @Test
    void theWinnerAbsorbsTheLoserWhoseDistrictMayRiseAndSecede() {
        ServerPlayer watcher = player("war_watcher", at(3750, 0));
        Village[] b = new Village[1];
        Village a = conquer(3700, b);
        assertTrue(told(watcher, "mca.war.won"));
        assertTrue(VillageManager.get(L).getOrEmpty(b[0].getId()).isEmpty());
        assertSame(a, miners[0].getResidency().getHomeVillage().orElseThrow());
        assertTrue(a.isWithinBorder(miners[0].blockPosition(), 0));
        // Exactly one firework is found within eight blocks of the winner's centre.
        assertEquals(1, L.getEntitiesOfClass(FireworkRocketEntity.class, new AABB(at(3700, 0)).inflate(8)).size());

        // A miner takes up arms: its old village rises and wins.
        miners[0].setProfession(ProfessionsMCA.GUARD);
        console("mca war independence " + a.getId() + " " + b[0].getId() + " 0");
        Village rebels = miners[0].getResidency().getHomeVillage().orElseThrow();
        // The rising village takes the name of the absorbed one.
        assertEquals(b[0].getName(), rebels.getName());
        assertTrue(told(watcher, "mca.independence.warning"));
        // Killing every resident of the winner lets the rebels win.
        a.getResidents(L).forEach(WarSetup::kill);
        // Standard error is captured during the wait and restored in the finally block, so a
        // failed wait cannot leave it redirected.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            until(() -> !VillageWarfare.get(L).isBusy(rebels.getId()), 40);
        } finally {
            System.setErr(err);
        }
        assertTrue(told(watcher, "mca.independence.won"));
        // The log must report a defeat but no absorption: the rebels' win leaves the former winner
        // standing.
        assertTrue(log.toString().contains("defeated") && !log.toString().contains("absorbed"), log.toString());
        TestServer.tick(100);
        // After 100 more ticks both villages exist.
        assertTrue(VillageManager.get(L).getOrEmpty(rebels.getId()).isPresent() && VillageManager.get(L).getOrEmpty(a.getId()).isPresent());
    }

    @Test
    void aDistrictWithTwoGuardsMayRiseOnItsOwnAndIsTakenBackWhenBeaten() {
        Village[] b = new Village[1];
        Village a = conquer(3300, b);
        for (VillagerEntityMCA miner : miners) miner.setProfession(ProfessionsMCA.GUARD);
        // Every tick skipped here is rewound in the finally block, even if an assertion fails.
        long skipped = 0;
        try {
            // A one-in-ten chance each day.
            for (int day = 0; day < 150 && !VillageWarfare.get(L).isBusy(a.getId()); day++) {
                // Moves to one tick before the next day boundary. At game time 30000 this gives
                // 24000 - 6000 - 1 = 17999, reaching 47999, and the tick below lands on 48000.
                long step = 24000 - L.getGameTime() % 24000 - 1;
                skip(step);
                skipped += step;
                TestServer.tick(1);
            }
            // The former miners now belong to a village other than the winner, which shows the
            // district has risen.
            Village rebels = miners[0].getResidency().getHomeVillage().orElseThrow();
            assertNotSame(a, rebels);
            // 3600 ticks is three minutes at 20 ticks a second, skipped before the rebels and the
            // winner must be enemies.
            skip(3 * 1200);
            skipped += 3 * 1200;
            TestServer.tick(20);
            assertTrue(VillageWarfare.areEnemies(L, a.getId(), rebels.getId()));
            for (VillagerEntityMCA miner : miners) kill(miner);
            until(() -> !VillageWarfare.get(L).isBusy(a.getId()), 40);
            // After the rebels are beaten their village is gone, and the winner holds a release
            // record under the rebels' id.
            assertTrue(VillageManager.get(L).getOrEmpty(rebels.getId()).isEmpty() && a.releaseRecords().containsKey(rebels.getId()));
        } finally {
            skip(-skipped);
        }
    }
}
