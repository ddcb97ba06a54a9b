/*
 * Static helpers for tests in the work area, all acting on the shared level L. Each entity made by
 * spawn is kept in SPAWNED, and clear later discards it and any entity with the same UUID in every
 * level, then removes the villages found at the given centres. Helpers that change the day time or
 * a game rule leave restoring it to the caller, which is why time returns the old value. until and
 * waitFor move the server one tick at a time and check a condition between ticks.
 */
package com.calnovel.mca.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.server.world.data.*;

import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

/** Shared setup of the work area's tests (x 6000..6999). */
final class Work {
    static final ServerLevel L = TestServer.level();
    private static final List<Entity> SPAWNED = new ArrayList<>();

    static void tick(int ticks) {
        TestServer.tick(ticks);
    }

    /**
     * Checks before every tick, so a condition already true costs no ticks; the return value is
     * one last check, so until(20, c) runs at most 20 ticks and reports whether c holds at the
     * end.
     */
    static boolean until(int ticks, BooleanSupplier condition) {
        for (int i = 0; i < ticks && !condition.getAsBoolean(); i++) tick(1);
        return condition.getAsBoolean();
    }

    static void waitFor(int ticks, BooleanSupplier condition) {
        assertTrue(until(ticks, condition));
    }

    static void griefing(boolean allowed) {
        L.getGameRules().set(GameRules.MOB_GRIEFING, allowed);
    }

    /**
     * Returns the previous day time so a caller can write long t = time(15000) and later time(t).
     */
    static long time(long dayTime) {
        long old = L.getDayTime();
        L.setDayTime(dayTime);
        return old;
    }

    static BlockPos at(int x, int z) {
        return new BlockPos(x, 64, z);
    }

    static void flat(BlockPos center, int radius) {
        TestServer.flat(center, radius);
    }

    static void set(BlockPos pos, BlockState state) {
        L.setBlockAndUpdate(pos, state);
    }

    static void set(BlockPos pos, Block block) {
        set(pos, block.defaultBlockState());
    }

    static <T extends Entity> T spawn(EntityType<T> type, BlockPos pos) {
        var entity = type.spawn(L, pos, EntitySpawnReason.COMMAND);
        // Monsters far from every player would despawn at once.
        if (entity instanceof Mob mob) mob.setPersistenceRequired();
        // Every spawned entity is listed, so clear can find it even when the test has moved it.
        SPAWNED.add(entity);
        return entity;
    }

    static VillagerEntityMCA person(BlockPos pos, VillagerProfession job) {
        var person = spawn(EntitiesMCA.PERSON, pos);
        person.setProfession(job);
        return person;
    }

    /**
     * Looks the key up in the profession registry; an unknown key throws.
     */
    static VillagerEntityMCA person(BlockPos pos, ResourceKey<VillagerProfession> job) {
        return person(pos, BuiltInRegistries.VILLAGER_PROFESSION.getValueOrThrow(job));
    }

    static VillagerEntityMCA farmer(BlockPos pos) {
        return person(pos, VillagerProfession.FARMER);
    }

    static VillagerEntityMCA resident(Village village, BlockPos pos) {
        var person = farmer(pos);
        person.getResidency().setHomeVillage(village);
        return person;
    }

    static ServerPlayer player(String name, BlockPos pos) {
        // Names get a work_ prefix, so player("customer") joins as work_customer.
        return TestServer.join("work_" + name, Vec3.atBottomCenterOf(pos));
    }

    /**
     * Teleports the player to z 300 at y 64, keeping x, instead of removing the player.
     */
    static void away(ServerPlayer player) {
        player.teleportTo(player.getX(), 64, 300);
    }

    /**
     * Runs as the player, with a leading slash accepted; the result is the command's return value,
     * 1 in the clutch test.
     */
    static int command(ServerPlayer player, String command) {
        return TestServer.SERVER.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /** Whether the player was told the key (alone or after a speaker's name). */
    static boolean said(ServerPlayer player, String key) {
        // Looks only at each message and its direct siblings, and matches parts whose contents are
        // a translation of the key.
        return player.getReceivedMessages().stream().flatMap(m -> Stream.concat(Stream.of(m), m.getSiblings().stream()))
                .anyMatch(part -> part.getContents() instanceof TranslatableContents t && t.getKey().equals(key));
    }

    /**
     * The foot goes one block south of the head.
     */
    static void bed(BlockPos head) {
        var bed = Blocks.RED_BED.defaultBlockState();
        set(head.south(), bed.setValue(BedBlock.PART, BedPart.FOOT));
        set(head, bed.setValue(BedBlock.PART, BedPart.HEAD));
    }

    static Village village(BlockPos bell) {
        // A radius of 40 is flattened around the bell before the village is founded on it.
        flat(bell, 40);
        set(bell, Blocks.BELL);
        return VillageManager.get(L).createVillage(bell);
    }

    /** A village with an infirmary (its bed's head at bell + (4, 0, 2)). */
    static Village infirmary(BlockPos bell) {
        // The brewing stand sits at bell + (3, 0, 0) and the bed's foot at bell + (4, 0, 3);
        // scanBuildings runs after both are placed.
        var village = village(bell);
        set(bell.offset(3, 0, 0), Blocks.BREWING_STAND);
        bed(bell.offset(4, 0, 2));
        village.scanBuildings();
        return village;
    }

    /** Removes what the test spawned (and its copies elsewhere) and the villages at the centres. */
    static void clear(BlockPos... centres) {
        for (Entity entity : SPAWNED) {
            // Looks up each spawned entity's UUID in every level, so a copy that now lives in
            // another level is discarded too.
            TestServer.SERVER.getAllLevels().forEach(level -> {
                if (level.getEntity(entity.getUUID()) instanceof Entity copy) copy.discard();
            });
        }
        SPAWNED.clear();
        var villages = VillageManager.get(L);
        // Each centre removes at most the one village findNearestVillage returns for it with a
        // distance of 0.
        for (BlockPos centre : centres) villages.findNearestVillage(centre, 0).ifPresent(v -> villages.removeVillage(v.getId()));
    }
}
