/*
 * Checks that farmland trampled back to dirt is repaired by a farmer. The repair happens when a
 * player sends the repair interaction command over the network.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.network.Network;
import com.calnovel.mca.network.c2s.InteractionCommandMessage;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class FarmRepairsTest {
    @Test
    void trampledFarmlandIsRepairedOnRequest() {
        var plot = at(6450, 150).below();
        flat(plot.above(), 8);
        set(plot, Blocks.FARMLAND);
        // Spawned four blocks above the farmland, so its landing tramples it into dirt within 40
        // ticks.
        spawn(EntityType.ZOMBIE, plot.above(4));
        waitFor(40, () -> L.getBlockState(plot).is(Blocks.DIRT));
        assertTrue(FarmRepairs.needsRepair(L, plot));
        clear();
        int farmer = farmer(plot.offset(5, 1, 0)).getId();
        var player = player("farmhand", plot.offset(2, 1, 2));
        // Sets up a client for the player before sending, so the interaction message goes to the
        // server from that player.
        TestServer.client(player);
        Network.sendToServer(new InteractionCommandMessage(farmer, "repair", ""));
        waitFor(200, () -> L.getBlockState(plot).is(Blocks.FARMLAND));
        assertFalse(FarmRepairs.needsRepair(L, plot));
        away(player);
        clear();
    }
}
