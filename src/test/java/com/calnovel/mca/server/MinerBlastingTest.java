/*
 * Checks that a miner's blast is refused when mob griefing is off or when water sits at offset
 * 3,0,3 from the site. Otherwise the blast ignites one of two TNT with an 80 tick fuse and
 * announces it to a player 30 blocks away. Mob griefing is switched back on after each test.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.*;

class MinerBlastingTest {
    @AfterEach
    void clean() {
        clear();
        griefing(true);
    }

    @Test
    void aBlastIsSafeAndWarned() {
        BlockPos site = at(6350, -150), retreat = site.offset(20, 0, 0), target = site.offset(0, 0, 1);
        flat(site.offset(10, 0, 0), 14);
        set(target, Blocks.STONE);
        var player = player("quarry", site.offset(-30, 0, 0));
        var miner = person(retreat, ProfessionsMCA.MINER);
        miner.getInventory().addItem(new ItemStack(Items.TNT, 2));
        griefing(false);
        // prepare returns null for each refused blast; otherwise its result is handed straight to
        // ignite.
        assertNull(MinerBlasting.prepare(L, miner, target, site, retreat));
        griefing(true);
        set(site.offset(3, 0, 3), Blocks.WATER);
        assertNull(MinerBlasting.prepare(L, miner, target, site, retreat));
        set(site.offset(3, 0, 3), Blocks.AIR);
        assertTrue(MinerBlasting.ignite(L, miner, MinerBlasting.prepare(L, miner, target, site, retreat)));
        var tnt = L.getEntitiesOfClass(PrimedTnt.class, new AABB(site).inflate(1)).getFirst();
        // The TNT is discarded right after the fuse check, so it never explodes.
        assertEquals(80, tnt.getFuse());
        tnt.discard();
        assertEquals(1, miner.getInventory().countItem(Items.TNT));
        assertTrue(said(player, "chore.mining.fire_in_the_hole"));
        away(player);
    }
}
