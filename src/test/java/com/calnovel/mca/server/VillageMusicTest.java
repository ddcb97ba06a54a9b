package com.calnovel.mca.server;

import static com.calnovel.mca.server.Work.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VillageMusicTest {
    private static final BlockPos BELL = at(6900, 100);
    private static final BlockPos JUKEBOX = BELL.offset(3, 0, 0);
    private long time;

    @BeforeEach
    void setUp() {
        time = L.getDayTime();
        village(BELL);
        set(JUKEBOX, Blocks.JUKEBOX.defaultBlockState());
    }

    @AfterEach
    void clean() {
        clear(BELL);
        L.setDayTime(time);
        set(JUKEBOX, Blocks.AIR.defaultBlockState());
    }

    private JukeboxBlockEntity box() {
        return (JukeboxBlockEntity) L.getBlockEntity(JUKEBOX);
    }

    private int command(ServerPlayer player, String command) {
        return TestServer.SERVER.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    @Test
    void inTheAfternoonTheTownJukeboxPlaysAndResidentsDance() {
        VillagerEntityMCA dancer = person(BELL.offset(-6, 0, 4), job(VillagerProfession.FARMER));
        L.setDayTime(6000);
        assertTrue(until(220, () -> VillageMusic.isPlaybackCopy(box().getTheItem())));
        assertTrue(until(400, () -> VillageMusic.dancing(dancer)));
        TestServer.tick(20);
        assertTrue(dancer.isDancing());
    }

    @Test
    void aPlayerStartsAndEndsTheMusicWithTheDiscInHand() {
        ServerPlayer player = TestServer.join("work_dj", Vec3.atBottomCenterOf(BELL.offset(0, 0, 5)));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MUSIC_DISC_CAT));
        assertEquals(1, command(player, "/mca music start"));
        assertTrue(box().getTheItem().is(Items.MUSIC_DISC_CAT) && VillageMusic.isPlaybackCopy(box().getTheItem()));
        assertEquals(1, command(player, "/mca music end"));
        assertTrue(box().getTheItem().isEmpty());
        player.teleportTo(6900.5, 64, 300);
        assertEquals(0, command(player, "/mca music start"));
        assertTrue(said(player, "mca.command.music.no_village"));
    }

    @Test
    void aPlaybackCopyCannotBeTakenAndGoesWhenSilentOrBroken() {
        box().setTheItem(VillageMusic.playbackCopy(new ItemStack(Items.MUSIC_DISC_CAT)));
        box().popOutTheItem();
        assertFalse(box().canTakeItem(box(), 0, box().getTheItem()));
        assertTrue(box().splitTheItem(1).isEmpty());
        box().getSongPlayer().stop(L, L.getBlockState(JUKEBOX));
        assertTrue(until(61, () -> box().getTheItem().isEmpty()));
        box().setTheItem(VillageMusic.playbackCopy(new ItemStack(Items.MUSIC_DISC_CAT)));
        set(JUKEBOX, Blocks.AIR.defaultBlockState());
        assertTrue(L.getEntitiesOfClass(ItemEntity.class, new AABB(JUKEBOX).inflate(3)).isEmpty());
    }
}
