/*
 * Tests village music around a bell with a jukebox three blocks east. Each test records the day
 * time when it is created and sets it back in teardown, along with removing the jukebox and
 * clearing the village. The tests cover four behaviours: afternoon music making a resident dance,
 * a courier bringing the disc from a store jukebox, a player starting and ending music by command,
 * and the rules that keep a playback copy in the jukebox.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.server.world.data.VillageManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.*;

class VillageMusicTest {
    private static final BlockPos BELL = at(6900, 100), JUKEBOX = BELL.offset(3, 0, 0);
    /**
     * An instance field, so it is read again for each test instance before setUp changes anything.
     */
    private final long time = L.getDayTime();

    @BeforeEach
    void setUp() {
        village(BELL);
        set(JUKEBOX, Blocks.JUKEBOX);
    }

    @AfterEach
    void clean() {
        clear(BELL);
        time(time);
        set(JUKEBOX, Blocks.AIR);
    }

    /**
     * The cast fails if setup did not place a jukebox at that spot.
     */
    private static JukeboxBlockEntity box() {
        return (JukeboxBlockEntity) L.getBlockEntity(JUKEBOX);
    }

    private static ItemStack copy() {
        return VillageMusic.playbackCopy(new ItemStack(Items.MUSIC_DISC_CAT));
    }

    @Test
    void afternoonMusicMakesResidentsDance() {
        var dancer = farmer(BELL.offset(-6, 0, 4));
        L.setDayTime(6000);
        // At day time 6000 the jukebox must receive a playback copy within 220 ticks.
        waitFor(220, () -> VillageMusic.isPlaybackCopy(box().getTheItem()));
        waitFor(400, () -> VillageMusic.dancing(dancer) && dancer.isDancing());
    }

    @Test
    void aCourierFetchesTheDiscFromTheMusicStore() {
        var store = BELL.offset(-20, 0, 0);
        set(store, Blocks.JUKEBOX);
        ItemStack disc = new ItemStack(Items.MUSIC_DISC_CAT);
        // The custom name marks the store disc, so the assertion below can show that the copy came
        // from it.
        disc.set(DataComponents.CUSTOM_NAME, Component.literal("store"));
        ((JukeboxBlockEntity) L.getBlockEntity(store)).setTheItem(disc);
        var village = VillageManager.get(L).findNearestVillage(BELL, 0).orElseThrow();
        // Rescans after the store jukebox is placed, before the resident is added near it.
        village.scanBuildings();
        resident(village, store.offset(2, 0, 0));
        L.setDayTime(6000);
        waitFor(800, () -> VillageMusic.isPlaybackCopy(box().getTheItem()));
        // The copy in the village jukebox keeps the store disc's custom name.
        assertEquals(Component.literal("store"), box().getTheItem().get(DataComponents.CUSTOM_NAME));
        ((JukeboxBlockEntity) L.getBlockEntity(store)).setTheItem(ItemStack.EMPTY);
        set(store, Blocks.AIR);
    }

    @Test
    void aPlayerStartsAndEndsTheMusic() {
        var player = player("dj", BELL.offset(0, 0, 5));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MUSIC_DISC_CAT));
        // Both commands return 1 on success: start puts a playback copy of the held disc in the
        // jukebox, and end empties it.
        assertEquals(1, command(player, "/mca music start"));
        assertTrue(box().getTheItem().is(Items.MUSIC_DISC_CAT) && VillageMusic.isPlaybackCopy(box().getTheItem()));
        assertEquals(1, command(player, "/mca music end"));
        assertTrue(box().getTheItem().isEmpty());
        away(player);
    }

    @Test
    void aPlaybackCopyStaysUntilSilenceOrBreakage() {
        box().setTheItem(copy());
        // After popOutTheItem the copy must still be inside: it cannot be taken out by
        // canTakeItem, and splitting it yields nothing.
        box().popOutTheItem();
        assertFalse(box().canTakeItem(box(), 0, box().getTheItem()));
        assertTrue(box().splitTheItem(1).isEmpty());
        box().getSongPlayer().stop(L, L.getBlockState(JUKEBOX));
        // Once the song stops, the copy must leave the jukebox within 61 ticks.
        waitFor(61, () -> box().getTheItem().isEmpty());
        box().setTheItem(copy());
        set(JUKEBOX, Blocks.AIR);
        // Breaking a jukebox that holds a copy must drop no item within three blocks.
        assertTrue(L.getEntitiesOfClass(ItemEntity.class, new AABB(JUKEBOX).inflate(3)).isEmpty());
    }
}
