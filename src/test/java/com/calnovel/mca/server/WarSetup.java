package com.calnovel.mca.server;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** Shared setup of the war area's tests (x 3000..3999): what a test spawns and founds is removed after it. */
final class WarSetup {
    static final ServerLevel L = TestServer.level();
    private static final List<Entity> SPAWNED = new ArrayList<>();
    private static final List<Village> FOUNDED = new ArrayList<>();

    private WarSetup() {
    }

    static BlockPos at(int x, int z) {
        return new BlockPos(x, 64, z);
    }

    static <T extends Entity> T spawn(EntityType<T> type, BlockPos pos) {
        T entity = type.spawn(L, pos, EntitySpawnReason.COMMAND);
        SPAWNED.add(entity);
        return entity;
    }

    /** A person of the profession, living in the village when one is given. */
    static VillagerEntityMCA person(BlockPos pos, VillagerProfession job, Village home) {
        VillagerEntityMCA person = spawn(EntitiesMCA.PERSON, pos);
        person.setProfession(job);
        if (home != null) person.getResidency().setHomeVillage(home);
        return person;
    }

    /** A bell on flat ground founds a village there. */
    static Village village(BlockPos bell) {
        TestServer.flat(bell, 36);
        L.setBlockAndUpdate(bell, Blocks.BELL.defaultBlockState());
        Village village = VillageManager.get(L).createVillage(bell);
        FOUNDED.add(village);
        return village;
    }

    static ServerPlayer player(String name, BlockPos pos) {
        ServerPlayer player = TestServer.join(name, Vec3.atBottomCenterOf(pos));
        player.getReceivedMessages().clear();
        return player;
    }

    /** Every text of the messages, with their siblings. */
    static Stream<Component> texts(List<Component> messages) {
        return messages.stream().flatMap(m -> Stream.concat(Stream.of(m), texts(m.getSiblings())));
    }

    /** Whether a message (or a part of one) is the translation of the key. */
    static boolean told(ServerPlayer player, String key) {
        return texts(player.getReceivedMessages()).anyMatch(c -> c instanceof MutableComponent m && key.equals(m.getKey()));
    }

    /** The player clicks the first chat link whose command starts so. */
    static int click(ServerPlayer player, String command) {
        Component link = texts(player.getReceivedMessages())
                .filter(c -> c.getStyle().getClickEvent() instanceof ClickEvent.RunCommand(String run) && run.startsWith(command))
                .findFirst().orElseThrow(() -> new AssertionError("no link " + command));
        return player.connection.handleClick(link.getStyle());
    }

    /** Runs a console line on the next tick, as typed on the dedicated server's console. */
    static void console(String line) {
        ((net.minecraft.server.dedicated.DedicatedServer) TestServer.SERVER).handleConsoleInput(line);
        TestServer.tick(1);
    }

    static void kill(net.minecraft.world.entity.LivingEntity entity) {
        entity.hurtServer(L, L.damageSources().generic(), 10000f);
    }

    /** Ticks until the condition holds, at most the given ticks. */
    static void until(java.util.function.BooleanSupplier done, int ticks) {
        for (int i = 0; i < ticks && !done.getAsBoolean(); i++) TestServer.tick(1);
        if (!done.getAsBoolean()) throw new AssertionError("not done after " + ticks + " ticks");
    }

    /** The entity as saved and loaded again (a chunk reload): the old one leaves, the copy takes its place. */
    @SuppressWarnings("unchecked")
    static <T extends Entity> T reload(T entity) {
        net.minecraft.world.level.storage.TagValueOutput out = net.minecraft.world.level.storage.TagValueOutput.createWithContext(net.minecraft.util.ProblemReporter.DISCARDING, L.registryAccess());
        entity.saveWithoutId(out);
        entity.discard();
        T copy = (T) entity.getType().create(L, EntitySpawnReason.LOAD);
        copy.load(net.minecraft.world.level.storage.TagValueInput.create(net.minecraft.util.ProblemReporter.DISCARDING, L.registryAccess(), out.buildResult()));
        L.addFreshEntity(copy);
        SPAWNED.add(copy);
        return copy;
    }

    /** Six residents (the first a guard) that went away, so the village counts six without ticking them. */
    static void populate(Village village) {
        for (int i = 0; i < 6; i++) {
            person(village.getCenter().offset(i, 0, 3), i == 0 ? com.calnovel.mca.registry.ProfessionsMCA.GUARD : com.calnovel.mca.registry.ProfessionsMCA.MINER, village).discard();
        }
    }

    /** Moves the game clock on (days pass with nobody around); skipping back undoes it. */
    static void skip(long ticks) {
        try {
            java.lang.reflect.Field time = net.minecraft.world.level.Level.class.getDeclaredField("gameTime");
            time.setAccessible(true);
            time.setLong(L, time.getLong(L) + ticks);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void clear() {
        SPAWNED.forEach(Entity::discard);
        SPAWNED.clear();
        FOUNDED.forEach(v -> VillageManager.get(L).removeVillage(v.getId()));
        FOUNDED.clear();
    }
}
