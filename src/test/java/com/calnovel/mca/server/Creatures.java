package com.calnovel.mca.server;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Genetics;
import com.calnovel.mca.network.s2c.VillagerMessage;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;

import java.util.Arrays;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Spawning and building for the creature tests (overworld x 5000..5999, ground y 64). */
public final class Creatures {
    private Creatures() {
    }

    public static ServerLevel level() {
        return TestServer.level();
    }

    public static void tick(int ticks) {
        TestServer.tick(ticks);
    }

    /** A mob on the ground that stays (far from players, monsters despawn). */
    public static <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        // Everything spawns on the ground at y 64.
        T entity = type.spawn(level(), BlockPos.containing(x, 64, z), EntitySpawnReason.COMMAND);
        if (entity instanceof Mob mob) mob.setPersistenceRequired();
        return entity;
    }

    /** An adult person of normal size without traits. */
    public static VillagerEntityMCA person(double x, double z, VillagerProfession profession) {
        VillagerEntityMCA person = spawn(EntitiesMCA.PERSON, x, z);
        // Loading an empty tag clears all traits.
        person.getTraits().load(new CompoundTag());
        person.getGenetics().setGene(Genetics.SIZE, 0.5f);
        // With a null profession, the one it spawned with is kept.
        if (profession != null) person.setProfession(profession);
        return person;
    }

    /** Flat ground around the spot (returned at y 64). */
    public static BlockPos site(int x, int z, int radius) {
        BlockPos at = new BlockPos(x, 64, z);
        TestServer.flat(at, radius);
        return at;
    }

    /** A mob tagged as born in the Nether. */
    public static <T extends Mob> T netherBorn(EntityType<T> type, double x, double z) {
        T mob = spawn(type, x, z);
        mob.addTag("mca_piglin_nether_origin");
        return mob;
    }

    /** The living mob of the type at the spot. */
    public static <T extends Mob> T near(Class<T> type, BlockPos at) {
        // Only living mobs within 2 blocks count; getFirst throws if there is none.
        return level().getEntitiesOfClass(type, new AABB(at).inflate(2), Mob::isAlive).getFirst();
    }

    /** The cure timer tag is made due, as if its minutes had passed, and a tick runs. */
    public static void cureNow(Mob mob, String timerTag) {
        // Timer tags are the prefix followed by a game time; all old ones are dropped so exactly
        // one remains, set to now.
        mob.entityTags().removeIf(tag -> tag.startsWith(timerTag));
        mob.addTag(timerTag + level().getGameTime());
        // The tick lets the timer be seen as due.
        tick(1);
    }

    /** A bed with its head at the position, its foot to the south. */
    public static void bed(BlockPos head) {
        level().setBlockAndUpdate(head, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD));
        // The default bed state is the foot half facing north, which puts the foot south of the
        // head.
        level().setBlockAndUpdate(head.south(), Blocks.RED_BED.defaultBlockState());
    }

    /** Flat ground and a bell; the village is founded once someone is near. */
    public static Village village(BlockPos bell, int radius) {
        TestServer.flat(bell, radius);
        level().setBlockAndUpdate(bell, Blocks.BELL.defaultBlockState());
        // A player 40 blocks south of the bell is the someone near who lets the village be
        // founded.
        TestServer.join("creatures", bell.getCenter().add(0, 0, 40));
        // Up to 101 checks, 100 ticks apart at most, before giving up.
        for (int i = 0; i <= 100; i++) {
            var found = VillageManager.get(level()).findNearestVillage(bell, 0);
            if (found.isPresent()) return found.get();
            tick(1);
        }
        throw new AssertionError("no village at " + bell);
    }

    /** A player on foot at the spot who has heard nothing yet. */
    public static ServerPlayer listener(String name, double x, double z) {
        ServerPlayer player = TestServer.join(name, new Vec3(x, 64, z));
        // Joining may leave the player riding; stopRiding puts them on foot.
        player.stopRiding();
        // Earlier messages and packets are cleared so later checks see only new ones.
        player.getReceivedMessages().clear();
        player.getReceivedPackets().clear();
        return player;
    }

    /** The last payload of the type that the player was sent. */
    public static <T> T received(ServerPlayer player, Class<T> type) {
        // The reduce keeps the last match; orElseThrow fails if none was sent.
        return player.getReceivedPayloads().stream().filter(type::isInstance).map(type::cast).reduce((a, b) -> b).orElseThrow();
    }

    /** Whether the player was told a chat or speaker's line with a translation key starting so. */
    public static boolean heard(ServerPlayer player, String key) {
        // Both chat messages and villager speech payloads are searched.
        return Stream.concat(player.getReceivedMessages().stream(), player.getReceivedPayloads().stream()
                .filter(VillagerMessage.class::isInstance).map(p -> ((VillagerMessage) p).message())).anyMatch(c -> hasKey(c, key));
    }

    private static boolean hasKey(Component c, String key) {
        // Matches on a key prefix, here or inside any component argument or sibling, so
        // "mca.child.help" matches all three help lines.
        return c.getContents() instanceof TranslatableContents t && (t.getKey().startsWith(key)
                || Arrays.stream(t.getArgs()).anyMatch(a -> a instanceof Component arg && hasKey(arg, key)))
                || c.getSiblings().stream().anyMatch(s -> hasKey(s, key));
    }

    /** Removes the entities around a test's spot. */
    public static void clear(BlockPos center, int radius) {
        // Only mobs are discarded; players and item drops stay.
        level().getEntitiesOfClass(Mob.class, new AABB(center).inflate(radius)).forEach(Entity::discard);
    }
}
