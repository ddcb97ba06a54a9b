package com.calnovel.mca.server;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.BlockState;

/** Shared setup of the work area's tests (x 6000..6999): spawned entities are removed after each test. */
final class Work {
    static final ServerLevel L = TestServer.level();
    private static final List<Entity> SPAWNED = new ArrayList<>();

    private Work() {
    }

    /** Ticks the server until the condition holds, at most the given ticks; whether it held. */
    static boolean until(int ticks, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < ticks && !condition.getAsBoolean(); i++) {
            TestServer.tick(1);
        }
        return condition.getAsBoolean();
    }

    static ServerLevel level(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> key) {
        return TestServer.SERVER.getLevel(key);
    }

    /** A square of the block under the given level's ground (y 63). */
    static void floor(ServerLevel level, BlockPos center, int radius, BlockState state) {
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -1, -radius), center.offset(radius, -1, radius))) level.setBlockAndUpdate(pos, state);
    }

    static BlockPos at(int x, int z) {
        return new BlockPos(x, 64, z);
    }

    static <T extends Entity> T spawn(EntityType<T> type, BlockPos pos) {
        T entity = type.spawn(L, pos, EntitySpawnReason.COMMAND);
        // Monsters far from every player would despawn at once.
        if (entity instanceof net.minecraft.world.entity.Mob mob) mob.setPersistenceRequired();
        SPAWNED.add(entity);
        return entity;
    }

    static VillagerEntityMCA person(BlockPos pos, VillagerProfession job) {
        VillagerEntityMCA person = spawn(EntitiesMCA.PERSON, pos);
        person.setProfession(job);
        return person;
    }

    static VillagerProfession job(ResourceKey<VillagerProfession> key) {
        return BuiltInRegistries.VILLAGER_PROFESSION.getValueOrThrow(key);
    }

    static void set(BlockPos pos, BlockState state) {
        L.setBlockAndUpdate(pos, state);
    }

    /** Whether the player was told the translation key, on its own or after a speaker's name. */
    static boolean said(ServerPlayer player, String key) {
        return player.getReceivedMessages().stream().flatMap(m -> java.util.stream.Stream.concat(java.util.stream.Stream.of(m), m.getSiblings().stream()))
                .anyMatch(part -> part.getContents() instanceof TranslatableContents t && t.getKey().equals(key));
    }

    /** A bed with its head at the position, its foot to the south. */
    static void bed(BlockPos head) {
        set(head.south(), Blocks.RED_BED.defaultBlockState().setValue(BedBlock.PART, BedPart.FOOT));
        set(head, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD));
    }

    /** A bell on flat ground founds a village there. */
    static Village village(BlockPos bell) {
        TestServer.flat(bell, 40);
        set(bell, Blocks.BELL.defaultBlockState());
        return VillageManager.get(L).createVillage(bell);
    }

    /** A village with an infirmary: a brewing stand and a bed (head at bell + (4, 0, 2)). */
    static Village infirmary(BlockPos bell) {
        Village village = village(bell);
        set(bell.offset(3, 0, 0), Blocks.BREWING_STAND.defaultBlockState());
        bed(bell.offset(4, 0, 2));
        village.scanBuildings();
        return village;
    }

    /** Removes what the test spawned and the villages it founded around the given centres. */
    static void clear(BlockPos... centres) {
        // Entities that went through a portal live on as copies under the same UUID.
        for (Entity entity : SPAWNED) {
            for (ServerLevel level : TestServer.SERVER.getAllLevels()) {
                Entity found = level.getEntity(entity.getUUID());
                if (found != null) found.discard();
            }
            entity.discard();
        }
        SPAWNED.clear();
        for (BlockPos centre : centres) {
            VillageManager.get(L).findNearestVillage(centre, 0).ifPresent(v -> VillageManager.get(L).removeVillage(v.getId()));
        }
    }
}
