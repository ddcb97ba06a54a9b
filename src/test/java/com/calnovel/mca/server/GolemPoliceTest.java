/*
 * Tests golem arrests end to end on a flat test site. A golem that targets a zombie picks it up
 * and carries it to the prison building that the village scan found. It then holds it there as a
 * prisoner that cannot target or hurt anyone and is pulled back toward its cell. A client request
 * lists the inmate, and a free message releases it. The second test tags a zombie as if it were
 * being transported, with no golem carrying it, and checks that it is released.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Creatures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.FreePrisonerMessage;
import com.calnovel.mca.network.c2s.GetVillageRequest;
import com.calnovel.mca.network.s2c.GetVillageResponse;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class GolemPoliceTest {
    /**
     * Reads the inmates list from the GetVillageResponse that received finds for the player;
     * getListOrEmpty gives an empty list when the key is absent.
     */
    private static ListTag inmates(ServerPlayer player) {
        return received(player, GetVillageResponse.class).data().getListOrEmpty("inmates");
    }

    @Test
    void monsterJailedUntilFreed() {
        var bell = new BlockPos(5100, 64, -150);
        TestServer.flat(bell, 40);
        var prisonBed = bell.offset(12, 0, 0);
        bed(prisonBed);
        // The bed plus a row of four iron bars at x+4, z from -2 to 1, is the layout the test
        // relies on for getBuildingsOfType("prison") to find a building; orElseThrow fails the
        // test otherwise.
        for (int z = -2; z <= 1; z++) level().setBlockAndUpdate(prisonBed.offset(4, 0, z), Blocks.IRON_BARS.defaultBlockState());
        var village = village(bell, 40);
        var prison = village.getBuildingsOfType("prison").findFirst().orElseThrow();
        var golem = spawn(EntityType.IRON_GOLEM, 5098, -150);
        var zombie = spawn(EntityType.ZOMBIE, 5100, -150);
        golem.setTarget(zombie);
        tick(1);
        // After a single tick the golem has taken the zombie as its passenger and switched off its
        // AI.
        assertTrue(zombie.getVehicle() == golem && zombie.isNoAi());
        // Carrying ends when the zombie is no longer a passenger; the loop allows at most 200
        // iterations.
        for (int i = 0; i < 200 && zombie.isPassenger(); i++) tick(1);
        assertTrue(!zombie.isNoAi() && GolemPolice.prisoner(zombie) && prison.containsPos(zombie.blockPosition()));
        // Prisoners neither target nor hurt, and are put back when they leave the cell.
        zombie.setTarget(golem);
        assertNull(zombie.getTarget());
        assertFalse(zombie.doHurtTarget(level(), golem));
        // The cell's centre, from its tag: the prisoner may wander up to 1.5 blocks from it.
        String[] tag = zombie.entityTags().stream().filter(t -> t.startsWith("mca_prison_cell:")).findFirst().orElseThrow().split(":");
        // The tag reads mca_prison_cell:x:y:z, so parts 1 to 3 are the cell's block coordinates;
        // for 5160:64:100, atBottomCenterOf gives (5160.5, 64, 100.5).
        Vec3 cell = Vec3.atBottomCenterOf(new BlockPos(Integer.parseInt(tag[1]), Integer.parseInt(tag[2]), Integer.parseInt(tag[3])));
        // Moving 4 blocks east puts the zombie well past the 1.5 block limit, so it must be
        // brought back within 20 iterations.
        zombie.setPos(cell.add(4, 0, 0));
        for (int i = 0; i < 20 && zombie.position().distanceTo(cell) > 1.5; i++) tick(1);
        assertTrue(zombie.position().distanceTo(cell) < 1.5);

        var mayor = TestServer.join("creatures_op", bell.getCenter());
        // Op level 2 is granted before the requests, and both the village data and the free
        // message are expected to take effect for this player.
        TestServer.SERVER.getPlayerList().op(mayor.getUUID(), 2);
        TestServer.client(mayor);
        Network.sendToServer(new GetVillageRequest());
        assertEquals(1, inmates(mayor).size());
        Network.sendToServer(new FreePrisonerMessage(village.getId(), zombie.getUUID()));
        // Freeing clears the prisoner state, moves the zombie out of the prison and makes it no
        // longer arrestable.
        assertFalse(GolemPolice.prisoner(zombie) || prison.containsPos(zombie.blockPosition()));
        assertFalse(GolemPolice.arrestable(zombie));
        assertTrue(inmates(mayor).isEmpty());
        clear(bell, 40);
    }

    @Test
    void lostTransportReleases() {
        var at = site(5160, 100, 4);
        var zombie = spawn(EntityType.ZOMBIE, 5160, 100);
        // These tags and the disabled AI mimic a prisoner in transport with no golem carrying it;
        // after 20 ticks the zombie must be neither a prisoner nor AI-less.
        zombie.addTag("mca_prison_cell:5160:64:100");
        zombie.addTag("mca_prison_transport");
        zombie.setNoAi(true);
        tick(20);
        assertFalse(GolemPolice.prisoner(zombie) || zombie.isNoAi());
        clear(at, 4);
    }
}
