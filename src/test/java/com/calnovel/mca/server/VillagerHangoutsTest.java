/*
 * Tests villager hangouts around a farmer on flat ground, with a player next to it. Setup keeps
 * the value returned by time(2000) and teardown passes it back, clears the area and moves the
 * player away. The order helper sends an interaction command for the farmer over the network, and
 * state reads the farmer's hangout compound tag. The invite helper repeats the daily check until a
 * Due key appears. The tests cover setting and visiting a spot, a letter invitation that a
 * kidnapping cancels, and a neighbour meeting at the host's spot. They also cover a missed meeting
 * that costs hearts, slowing down near the spot, and walking to a job site.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.InteractionCommandMessage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.*;

class VillagerHangoutsTest {
    private static final BlockPos HOME = at(6800, 0);
    private long time;
    private ServerPlayer player;
    private VillagerEntityMCA villager;

    @BeforeEach
    void setUp() {
        time = time(2000);
        flat(HOME, 16);
        player = player("friend", HOME.offset(6, 0, 0));
        TestServer.client(player);
        // Earlier tests leave the player falling in the void; its speed would carry it through the floor, its fall kill it on landing.
        player.setDeltaMovement(Vec3.ZERO);
        // A leftover fall distance would otherwise count on the next landing.
        player.fallDistance = 0;
        villager = farmer(HOME);
    }

    @AfterEach
    void clean() {
        clear();
        time(time);
        away(player);
    }

    private void order(String command, String arg) {
        Network.sendToServer(new InteractionCommandMessage(villager.getId(), command, arg));
    }

    private CompoundTag state() {
        return villager.getHangoutState();
    }

    /** Repeats the daily invitation check until someone is asked. */
    private void invite() {
        // Up to 300 tries. Each try removes InviteDay so the check can run again, and sets
        // tickCount to 199 so the single tick brings it to 200.
        for (int day = 0; day < 300 && !state().contains("Due"); day++) {
            state().remove("InviteDay");
            villager.tickCount = 199;
            tick(1);
        }
        // Fails if no invitation was made within the 300 tries.
        assertTrue(state().contains("Due"));
    }

    @Test
    void ordersSetTheSpotAndSendTheVillager() {
        order("sethangout", "");
        assertTrue(said(player, "mca.hangout.spot_set"));
        order("gohangout", "");
        waitFor(300, () -> state().getBooleanOr("Arrived", false));
        order("stay", "");
        // A stay order ends the active hangout.
        assertFalse(state().getBooleanOr("Active", false));
    }

    @Test
    void aLikedPlayerIsInvitedByLetter() {
        villager.getVillagerBrain().getMemoriesForPlayer(player).setHearts(20);
        invite();
        assertTrue(said(player, "mca.hangout.letter"));
        assertEquals(1, command(player, "/mca hangout yes " + villager.getUUID()));
        // The yes command returns 1 and marks the invitation as accepted.
        assertTrue(state().getBooleanOr("Accepted", false));
        villager.beginKidnapping(spawn(EntityType.PILLAGER, HOME.offset(-3, 0, 0)));
        // Being kidnapped clears the pending appointment.
        assertFalse(state().contains("Due"));
    }

    @Test
    void neighboursMeetAtTheHostsSpot() {
        away(player);
        var guest = farmer(HOME.offset(4, 0, 4)).getHangoutState();
        invite();
        assertTrue(guest.getBooleanOr("Npc", false));
        // The two defaults differ, so the assertion fails if either tag lacks MeetingSpot rather
        // than matching two missing values.
        assertEquals(state().getLongOr("MeetingSpot", 0), guest.getLongOr("MeetingSpot", 1));
    }

    @Test
    void aMissedAppointmentCostsHearts() {
        villager.getVillagerBrain().getMemoriesForPlayer(player).setHearts(20);
        order("sethangout", "");
        order("hangouttime", "morning");
        long due = state().getLongOr("Due", 0);
        L.setDayTime(due);
        // The player is placed 60 blocks away from the farmer's home, so they miss the meeting
        // while the villager waits at the spot.
        player.teleportTo(6800.5, 64, 60);
        player.tickCount = 5000;
        waitFor(300, () -> state().getBooleanOr("Arrived", false));
        // 1001 ticks after the appointment time, once the villager has arrived.
        L.setDayTime(due + 1001);
        waitFor(20, () -> said(player, "mca.hangout.missed"));
        // The missed meeting drops the hearts from 20 to 15.
        assertEquals(15, villager.getVillagerBrain().getMemoriesForPlayer(player).getHearts());
        // The appointment moves to the same time exactly one day (24000 ticks) later.
        assertEquals(due + 24000, state().getLongOr("Due", 0));
    }

    @Test
    void nearTheSpotTheVillagerSlowsDown() {
        order("sethangout", "");
        order("gohangout", "");
        villager.teleportTo(6801, 64, 0.5);
        villager.tickCount = 1;
        tick(1);
        // Next to the spot, the walk target's speed is 0.5.
        assertEquals(0.5f, villager.getBrain().getMemory(MemoryModuleType.WALK_TARGET).orElseThrow().getSpeedModifier());
    }

    @Test
    void sentToWorkTheVillagerWalksToItsJobSite() {
        var job = HOME.offset(-12, 0, 0);
        set(job, Blocks.LECTERN);
        villager.getBrain().setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(L.dimension(), job));
        order("gotowork", "");
        assertTrue(said(player, "mca.hangout.work") && state().contains("Work"));
        // A squared distance of at most 4 means within two blocks of the lectern. By then the Work
        // key must be gone from the hangout state.
        waitFor(300, () -> villager.blockPosition().distSqr(job) <= 4 && !state().contains("Work"));
        set(job, Blocks.AIR);
    }
}
