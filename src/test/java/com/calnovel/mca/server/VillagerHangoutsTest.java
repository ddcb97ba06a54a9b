package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.InteractionCommandMessage;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VillagerHangoutsTest {
    private static final BlockPos HOME = at(6800, 0);
    private long time;
    private ServerPlayer player;
    private VillagerEntityMCA villager;

    @BeforeEach
    void setUp() {
        time = L.getDayTime();
        L.setDayTime(2000);
        TestServer.flat(HOME, 16);
        player = TestServer.join("work_friend", Vec3.atBottomCenterOf(HOME.offset(6, 0, 0)));
        TestServer.client(player);
        villager = person(HOME, job(VillagerProfession.FARMER));
    }

    @AfterEach
    void clean() {
        clear();
        L.setDayTime(time);
        player.teleportTo(6800.5, 64, 300);
    }

    private void order(String command, String arg) {
        Network.sendToServer(new InteractionCommandMessage(villager.getId(), command, arg));
    }

    private int answer(ServerPlayer who, String yes) {
        return TestServer.SERVER.getCommands().performPrefixedCommand(who.createCommandSourceStack(), "/mca hangout " + yes + " " + villager.getUUID());
    }

    /** Runs the villager's once-a-day invitation check until it asks someone. */
    private boolean invite(VillagerEntityMCA host) {
        for (int day = 0; day < 300 && !host.getHangoutState().contains("Due"); day++) {
            host.getHangoutState().remove("InviteDay");
            host.tickCount = 199;
            TestServer.tick(1);
        }
        return host.getHangoutState().contains("Due");
    }

    @Test
    void aPlayerSetsTheSpotAndSendsTheVillagerThere() {
        order("sethangout", "");
        assertTrue(said(player, "mca.hangout.spot_set"));
        order("gohangout", "");
        assertTrue(until(300, () -> villager.getHangoutState().getBooleanOr("Arrived", false)));
        order("stay", "");
        assertFalse(villager.getHangoutState().getBooleanOr("Active", false));
    }

    @Test
    void aLikedPlayerIsInvitedByLetterAndOnlyTheyMayAnswer() {
        villager.getVillagerBrain().getMemoriesForPlayer(player).setHearts(20);
        assertTrue(invite(villager));
        assertTrue(said(player, "mca.hangout.letter"));
        ServerPlayer other = TestServer.join("work_nosy", Vec3.atBottomCenterOf(HOME.offset(0, 0, 60)));
        assertEquals(0, answer(other, "yes"));
        assertEquals(1, answer(player, "yes"));
        assertTrue(villager.getHangoutState().getBooleanOr("Accepted", false));
        villager.beginKidnapping(spawn(EntityType.PILLAGER, HOME.offset(-3, 0, 0)));
        assertFalse(villager.getHangoutState().contains("Due"));
    }

    @Test
    void withoutALikedPlayerTwoNeighboursMeetAtTheHostsSpot() {
        player.teleportTo(6800.5, 64, 300);
        VillagerEntityMCA neighbour = person(HOME.offset(4, 0, 4), job(VillagerProfession.FARMER));
        assertTrue(invite(villager));
        CompoundTag host = villager.getHangoutState(), guest = neighbour.getHangoutState();
        assertEquals(neighbour.getUUID().toString(), host.getStringOr("Partner", ""));
        assertTrue(guest.getBooleanOr("Npc", false));
        assertEquals(host.getLongOr("MeetingSpot", 0), guest.getLongOr("MeetingSpot", 1));
    }

    @Test
    void aPlayerWhoMissesAnAppointmentLosesHearts() {
        villager.getVillagerBrain().getMemoriesForPlayer(player).setHearts(20);
        order("sethangout", "");
        order("hangouttime", "morning");
        long due = villager.getHangoutState().getLongOr("Due", 0);
        L.setDayTime(due);
        player.teleportTo(6800.5, 64, 60);
        player.tickCount = 5000;
        assertTrue(until(300, () -> villager.getHangoutState().getBooleanOr("Arrived", false)));
        L.setDayTime(due + 1001);
        assertTrue(until(20, () -> said(player, "mca.hangout.missed")));
        assertEquals(15, villager.getVillagerBrain().getMemoriesForPlayer(player).getHearts());
        assertEquals(due + 24000, villager.getHangoutState().getLongOr("Due", 0));
    }

    @Test
    void nearTheSpotTheVillagerSlowsDown() {
        order("sethangout", "");
        order("gohangout", "");
        villager.teleportTo(6806.5 - 5.5, 64, 0.5);
        villager.tickCount = 1;
        TestServer.tick(1);
        assertEquals(0.5f, villager.getBrain().getMemory(MemoryModuleType.WALK_TARGET).orElseThrow().getSpeedModifier());
    }
}
