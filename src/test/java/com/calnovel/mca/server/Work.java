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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;

/** Shared setup of the work area's tests (x 6000..6999); what a test spawns is removed by clear(). */
final class Work {
    static final ServerLevel L = TestServer.level();
    private static final List<Entity> SPAWNED = new ArrayList<>();

    private Work() {
    }

    /** Ticks the server until the condition holds, at most the given ticks; whether it held. */
    static boolean until(int ticks, BooleanSupplier condition) {
        for (int i = 0; i < ticks && !condition.getAsBoolean(); i++) tick(1);
        return condition.getAsBoolean();
    }

    static void waitFor(int ticks, BooleanSupplier condition) {
        assertTrue(until(ticks, condition));
    }

    static void tick(int ticks) {
        TestServer.tick(ticks);
    }

    static void flat(BlockPos center, int radius) {
        TestServer.flat(center, radius);
    }

    static BlockPos at(int x, int z) {
        return new BlockPos(x, 64, z);
    }

    static ServerLevel level(ResourceKey<Level> key) {
        return TestServer.SERVER.getLevel(key);
    }

    /** The block under the ground (y 63) of a square of the level. */
    static void floor(ServerLevel level, BlockPos center, int radius, BlockState state) {
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -1, -radius), center.offset(radius, -1, radius))) level.setBlockAndUpdate(pos, state);
    }

    static void set(BlockPos pos, BlockState state) {
        L.setBlockAndUpdate(pos, state);
    }

    static void set(BlockPos pos, Block block) {
        set(pos, block.defaultBlockState());
    }

    static <T extends Entity> T spawn(EntityType<T> type, BlockPos pos) {
        T entity = type.spawn(L, pos, EntitySpawnReason.COMMAND);
        // Monsters far from every player would despawn at once.
        if (entity instanceof Mob mob) mob.setPersistenceRequired();
        SPAWNED.add(entity);
        return entity;
    }

    static VillagerEntityMCA person(BlockPos pos, VillagerProfession job) {
        VillagerEntityMCA person = spawn(EntitiesMCA.PERSON, pos);
        person.setProfession(job);
        return person;
    }

    static VillagerEntityMCA person(BlockPos pos, ResourceKey<VillagerProfession> job) {
        return person(pos, BuiltInRegistries.VILLAGER_PROFESSION.getValueOrThrow(job));
    }

    static VillagerEntityMCA farmer(BlockPos pos) {
        return person(pos, VillagerProfession.FARMER);
    }

    static ServerPlayer player(String name, BlockPos pos) {
        return TestServer.join("work_" + name, Vec3.atBottomCenterOf(pos));
    }

    /** Sends the player out of the way of later tests. */
    static void away(ServerPlayer player) {
        player.teleportTo(player.getX(), 64, 300);
    }

    static int command(ServerPlayer player, String command) {
        return TestServer.SERVER.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /** Whether the player was told the translation key, on its own or after a speaker's name. */
    static boolean said(ServerPlayer player, String key) {
        return player.getReceivedMessages().stream().flatMap(m -> Stream.concat(Stream.of(m), m.getSiblings().stream()))
                .anyMatch(part -> part.getContents() instanceof TranslatableContents t && t.getKey().equals(key));
    }

    /** A bed with its head at the position, its foot to the south. */
    static void bed(BlockPos head) {
        set(head.south(), Blocks.RED_BED.defaultBlockState().setValue(BedBlock.PART, BedPart.FOOT));
        set(head, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD));
    }

    /** A bell on flat ground founds a village there. */
    static Village village(BlockPos bell) {
        flat(bell, 40);
        set(bell, Blocks.BELL);
        return VillageManager.get(L).createVillage(bell);
    }

    /** A village with an infirmary: a brewing stand and a bed (head at bell + (4, 0, 2)). */
    static Village infirmary(BlockPos bell) {
        Village village = village(bell);
        set(bell.offset(3, 0, 0), Blocks.BREWING_STAND);
        bed(bell.offset(4, 0, 2));
        village.scanBuildings();
        return village;
    }

    /** Removes what the test spawned (also its copies in other levels) and the villages at the centres. */
    static void clear(BlockPos... centres) {
        for (Entity entity : SPAWNED) {
            TestServer.SERVER.getAllLevels().forEach(level -> {
                if (level.getEntity(entity.getUUID()) instanceof Entity copy) copy.discard();
            });
            entity.discard();
        }
        SPAWNED.clear();
        VillageManager villages = VillageManager.get(L);
        for (BlockPos centre : centres) villages.findNearestVillage(centre, 0).ifPresent(v -> villages.removeVillage(v.getId()));
    }
}
