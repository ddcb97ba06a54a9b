package com.calnovel.mca.server;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

/** Setup of the war area's tests (x 3000..3999): what a test spawns and founds goes after it ({@link #clear}). */
public final class WarSetup {
    public static final ServerLevel L = TestServer.level();
    /**
     * Shared by all war tests; clear() empties both lists after each one.
     */
    private static final List<Entity> SPAWNED = new ArrayList<>();
    private static final List<BlockPos> BELLS = new ArrayList<>();

    private WarSetup() {
    }

    public static BlockPos at(int x, int z) {
        // Every position sits at y 64.
        return new BlockPos(x, 64, z);
    }

    public static <T extends Entity> T spawn(EntityType<T> type, BlockPos pos) {
        T entity = type.spawn(L, pos, EntitySpawnReason.COMMAND);
        SPAWNED.add(entity);
        return entity;
    }

    /** A person of the profession, living in the village when one is given. */
    public static VillagerEntityMCA person(BlockPos pos, VillagerProfession job, Village home) {
        VillagerEntityMCA person = spawn(EntitiesMCA.PERSON, pos);
        person.setProfession(job);
        if (home != null) person.getResidency().setHomeVillage(home);
        return person;
    }

    /** A bell on flat ground founds a village there. */
    public static Village village(BlockPos bell) {
        // Ground is levelled 36 blocks around the bell before it is placed.
        TestServer.flat(bell, 36);
        L.setBlockAndUpdate(bell, Blocks.BELL.defaultBlockState());
        BELLS.add(bell);
        return VillageManager.get(L).createVillage(bell);
    }

    /** Six residents (the first a guard) that went away: the village counts six without ticking them. */
    public static void populate(Village village) {
        // Residency is set before discard, so the village still counts all six.
        for (int i = 0; i < 6; i++) person(village.getCenter().offset(i, 0, 3), i == 0 ? ProfessionsMCA.GUARD : ProfessionsMCA.MINER, village).discard();
    }

    public static ServerPlayer player(String name, BlockPos pos) {
        ServerPlayer player = TestServer.join(name, Vec3.atBottomCenterOf(pos));
        // Cleared so that told() and click() see only messages sent after this call.
        player.getReceivedMessages().clear();
        return player;
    }

    private static Stream<Component> texts(List<Component> messages) {
        // Walks siblings at every depth, so keys nested inside other messages are found.
        return messages.stream().flatMap(m -> Stream.concat(Stream.of(m), texts(m.getSiblings())));
    }

    /** Whether a message (or a part of one) is the translation of the key. */
    public static boolean told(ServerPlayer player, String key) {
        return texts(player.getReceivedMessages()).anyMatch(c -> c instanceof MutableComponent m && key.equals(m.getKey()));
    }

    /** The player clicks the first chat link whose command starts so. */
    public static int click(ServerPlayer player, String command) {
        // Throws when no link matches; returns whatever handling the click returns.
        return player.connection.handleClick(texts(player.getReceivedMessages())
                .filter(c -> c.getStyle().getClickEvent() instanceof ClickEvent.RunCommand(String run) && run.startsWith(command))
                .findFirst().orElseThrow().getStyle());
    }

    /** Types a line on the dedicated server's console; it runs on the next tick. */
    public static void console(String line) {
        ((DedicatedServer) TestServer.SERVER).handleConsoleInput(line);
        // The console line is only queued, so one tick runs it.
        TestServer.tick(1);
    }

    public static void kill(LivingEntity entity) {
        // 10000 generic damage kills any entity this code spawns.
        entity.hurtServer(L, L.damageSources().generic(), 10000f);
    }

    /** Ticks until the condition holds, at most the given ticks. */
    public static void until(BooleanSupplier done, int ticks) {
        // The condition is read once more after the loop, so a last tick that meets it still
        // passes.
        for (int i = 0; i < ticks && !done.getAsBoolean(); i++) TestServer.tick(1);
        if (!done.getAsBoolean()) throw new AssertionError("not done after " + ticks + " ticks");
    }

    /** Moves the game clock on; a negative skip undoes it. */
    public static void skip(long ticks) {
        try {
            // Game time is a private field of Level, reached by reflection; day time is left
            // alone.
            var time = Level.class.getDeclaredField("gameTime");
            time.setAccessible(true);
            time.setLong(L, time.getLong(L) + ticks);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The entity saved and loaded again, as a chunk reload does. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> T reload(T entity) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, L.registryAccess());
        entity.saveWithoutId(out);
        // The original goes before the copy is added, so two entities with one UUID never share
        // the level.
        entity.discard();
        T copy = (T) entity.getType().create(L, EntitySpawnReason.LOAD);
        copy.load(TagValueInput.create(ProblemReporter.DISCARDING, L.registryAccess(), out.buildResult()));
        L.addFreshEntity(copy);
        // The copy is tracked so clear() removes it too.
        SPAWNED.add(copy);
        return copy;
    }

    public static void clear() {
        SPAWNED.forEach(Entity::discard);
        SPAWNED.clear();
        // Bells go too, lest their villages be founded again.
        BELLS.forEach(bell -> L.setBlockAndUpdate(bell, Blocks.AIR.defaultBlockState()));
        BELLS.clear();
        // Only villages centred in x 3000..3999 are removed; the list is gathered first so removal
        // does not change what is being streamed.
        VillageManager.get(L).findVillages(v -> v.getCenter().getX() >= 3000 && v.getCenter().getX() < 4000).toList()
                .forEach(v -> VillageManager.get(L).removeVillage(v.getId()));
    }
}
