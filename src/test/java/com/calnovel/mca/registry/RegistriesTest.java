/*
 * Checks what registration produces. The mod's items, blocks, the corpse block entity type and a
 * cough sound must be in the built-in registries under the mod's ids, and baby parents must
 * survive an ItemStack codec round trip. Furnaces and bakers' tables must become job-site points
 * of interest, and the creative tab must leave out corpses and plastic while corpses are disabled.
 */
package com.calnovel.mca.registry;

import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.Config;
import com.calnovel.mca.MCA;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.item.components.BabyParentsComponent;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** What the mod's start registers (x 7200..7299). */
class RegistriesTest {
    @Test
    void theStartRegistersTheModsBlocksItemsSoundsAndComponents() {
        for (String item : new String[]{"corpse", "plastic", "villager_editor", "staff_of_life", "baby_boy", "baby_girl", "book_family",
                "pillager_spawn_egg", "sickened_person_spawn_egg", "raider_golem_spawn_egg", "farmer_spawn_egg"}) {
            // The id is passed as the failure message, so a failed check names the missing entry.
            assertTrue(BuiltInRegistries.ITEM.containsKey(MCA.locate(item)), item);
        }
        // Beyond being present, the registered value must be the same instance as the constant.
        assertSame(ItemsMCA.CORPSE, BuiltInRegistries.ITEM.getValue(MCA.locate("corpse")));
        for (String block : new String[]{"corpse", "underwater_torch", "underwater_wall_torch", "bakers_table", "tombstone"}) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(MCA.locate(block)), block);
        }
        assertSame(BlocksMCA.CORPSE_DATA, BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(MCA.locate("corpse")));
        assertSame(SoundsMCA.VILLAGER_MALE_COUGH, BuiltInRegistries.SOUND_EVENT.getValue(MCA.locate("villager.male.cough")));
        // A baby's parents are saved with the stack.
        ItemStack baby = new ItemStack(ItemsMCA.BABY_BOY);
        BabyParentsComponent parents = new BabyParentsComponent(UUID.randomUUID(), UUID.randomUUID());
        baby.set(DataComponentsMCA.BABY_PARENTS, parents);
        // Encoding and then decoding the stack must give back a parents component equal to the one
        // that was set.
        assertEquals(parents, ItemStack.CODEC.decode(ItemStack.CODEC.encode(baby)).get(DataComponentsMCA.BABY_PARENTS));
    }

    @Test
    void furnacesAndBakersTablesBecomeJobSites() {
        BlockPos furnace = new BlockPos(7200, 64, 0);
        BlockPos table = new BlockPos(7202, 64, 0);
        TestServer.level().setBlockAndUpdate(furnace, Blocks.FURNACE.defaultBlockState());
        TestServer.level().setBlockAndUpdate(table, BlocksMCA.BAKERS_TABLE.defaultBlockState());
        var pois = TestServer.level().getPoiManager();
        // Right after placement the POI manager records the furnace as the miner type and the
        // bakers' table as the baker type.
        assertTrue(pois.getType(furnace).orElseThrow().is(PoiTypesMCA.MINER));
        assertTrue(pois.getType(table).orElseThrow().is(PoiTypesMCA.BAKER));
    }

    @Test
    void theCreativeTabListsTheModsItemsAndLeavesCorpsesOutWhileTheyAreOff() {
        var registries = TestServer.level().registryAccess();
        try {
            // The first rebuild fills the tab with corpses still enabled, so the staff and plastic
            // are listed.
            CreativeModeTabs.tryRebuildTabContents(true, registries);
            assertTrue(ItemsMCA.TAB.contains(new ItemStack(ItemsMCA.STAFF_OF_LIFE)));
            assertTrue(ItemsMCA.TAB.contains(new ItemStack(ItemsMCA.PLASTIC)));
            Config.getInstance().enableCorpses = false;
            // The same parameters rebuild the tabs because the setting changed.
            assertTrue(CreativeModeTabs.tryRebuildTabContents(true, registries));
            // After the rebuild with corpses off, neither plastic nor corpse appears among the
            // tab's display items, while the staff remains.
            assertFalse(ItemsMCA.TAB.getDisplayItems().stream().anyMatch(s -> s.getItem() == ItemsMCA.PLASTIC || s.getItem() == ItemsMCA.CORPSE));
            assertTrue(ItemsMCA.TAB.contains(new ItemStack(ItemsMCA.STAFF_OF_LIFE)));
        } finally {
            // Corpses are turned back on in finally so that other tests run with the default
            // setting.
            Config.getInstance().enableCorpses = true;
        }
    }
}
