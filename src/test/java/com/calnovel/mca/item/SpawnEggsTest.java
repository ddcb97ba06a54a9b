/*
 * Uses the mod's spawn eggs through the player's item-on-block path and checks what appears.
 * Profession eggs give that profession at level 1, both directly and from a spawner they set up,
 * and the pillager egg gives a hostile pillager. The sickened egg fails in Peaceful; otherwise it
 * spawns a fully sick, persistent person or sets a spawner to one. The raider golem egg gives a
 * grey raider golem that keeps that state through save and load, can be used in the air over
 * water, and is refused on a spawner while spawner blocks are disabled. One player and one level
 * serve all tests, and each test takes fresh ground from a shared counter.
 */
package com.calnovel.mca.item;

import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.RaiderGolemAppearance;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.VillagerLike;
import com.calnovel.mca.entity.ZombieVillagerEntityMCA;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.registry.ItemsMCA;
import com.calnovel.mca.registry.ProfessionsMCA;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SpawnEggsTest {
    private static final ServerLevel LEVEL = TestServer.level();
    /**
     * The player joins once, when the class is loaded, and is reused by every test.
     */
    private static final ServerPlayer PLAYER = TestServer.join("EggUser", new Vec3(1300, 64, -50));
    /**
     * Counter for ground(): each call takes the next slot 4 blocks further along x, so calls land
     * at x 1300, 1304, 1308 and so on, and the search boxes of different calls stay apart.
     */
    private static int next;

    /** The player clicks the block's top with one of two eggs; what appeared above it is returned. */
    static <T extends Entity> List<T> useOn(Item egg, BlockPos block, Class<T> type, InteractionResult expected) {
        // Two eggs are used so that a successful use shows as the count dropping to 1, while a
        // failed one leaves 2.
        ItemStack stack = new ItemStack(egg, 2);
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, stack);
        assertEquals(expected, PLAYER.gameMode.useItemOn(PLAYER, LEVEL, stack, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(block), Direction.UP, block, false)));
        assertEquals(expected == InteractionResult.SUCCESS ? 1 : 2, stack.getCount());
        // Only entities with tickCount 0 are returned: those spawned by this click, since no tick
        // has run yet, and not older ones in the same box.
        return LEVEL.getEntitiesOfClass(type, new AABB(block.above()).inflate(0.5), e -> e.tickCount == 0);
    }

    static BlockPos ground(net.minecraft.world.level.block.Block block) {
        BlockPos pos = new BlockPos(1300 + next++ * 4, 63, -60);
        LEVEL.setBlockAndUpdate(pos, block.defaultBlockState());
        return pos;
    }

    @Test
    void professionEggsSpawnTheirProfession() {
        VillagerEntityMCA guard = useOn(ItemsMCA.PROFESSION_SPAWN_EGGS.get(ProfessionsMCA.GUARD), ground(Blocks.GRASS_BLOCK), VillagerEntityMCA.class, InteractionResult.SUCCESS).getFirst();
        assertSame(ProfessionsMCA.GUARD, guard.getProfession());
        assertEquals(1, guard.getVillagerData().level());
        VillagerEntityMCA pillager = useOn(ItemsMCA.PILLAGER_SPAWN_EGG, ground(Blocks.GRASS_BLOCK), VillagerEntityMCA.class, InteractionResult.SUCCESS).getFirst();
        assertTrue(pillager.getProfession() == ProfessionsMCA.PILLAGER && pillager.isHostile());

        BlockPos spawner = ground(Blocks.SPAWNER);
        // The player is moved two blocks above the spawner before the egg is used on it. The egg
        // then sets the spawner up instead of spawning a villager directly.
        PLAYER.setPos(Vec3.atCenterOf(spawner.above(2)));
        useOn(ItemsMCA.PROFESSION_SPAWN_EGGS.get(ProfessionsMCA.MINER), spawner, Entity.class, InteractionResult.SUCCESS);
        TestServer.tick(25);
        // tickCount < 10 limits the check to villagers that appeared during the 25 ticks just run,
        // leaving out any older ones nearby.
        List<VillagerEntityMCA> spawned = LEVEL.getEntitiesOfClass(VillagerEntityMCA.class, new AABB(spawner).inflate(5), v -> v.tickCount < 10);
        // The spawner is removed before the assertions, so a failure does not leave it spawning.
        LEVEL.setBlockAndUpdate(spawner, Blocks.AIR.defaultBlockState());
        assertFalse(spawned.isEmpty());
        spawned.forEach(v -> assertSame(ProfessionsMCA.MINER, v.getProfession()));
    }

    @Test
    void theSickenedEggSpawnsASickPerson() {
        var world = TestServer.SERVER.getWorldData();
        // The current difficulty is saved and put back in finally, because the test switches the
        // whole world to Peaceful and then to Normal.
        Difficulty difficulty = LEVEL.getDifficulty();
        try {
            world.setDifficulty(Difficulty.PEACEFUL);
            // In Peaceful the click fails, both eggs remain, and nothing spawns.
            assertTrue(useOn(ItemsMCA.SICKENED_PERSON_SPAWN_EGG, ground(Blocks.GRASS_BLOCK), Entity.class, InteractionResult.FAIL).isEmpty());
            world.setDifficulty(Difficulty.NORMAL);
            ZombieVillagerEntityMCA sick = useOn(ItemsMCA.SICKENED_PERSON_SPAWN_EGG, ground(Blocks.GRASS_BLOCK), ZombieVillagerEntityMCA.class, InteractionResult.SUCCESS).getFirst();
            assertSame(EntitiesMCA.SICKENED_PERSON, sick.getType());
            // The spawned person has the sickened flag set and a sickness progress of exactly 1.0.
            // It also carries the sickened_mob tag and is persistent.
            assertTrue(sick.getTrackedValue(VillagerLike.SICKENED) && sick.getTrackedValue(VillagerLike.SICKNESS_PROGRESS) == 1.0f);
            assertTrue(sick.entityTags().contains("sickened_mob") && sick.isPersistenceRequired());

            // A spawner clicked with the egg is set to spawn sick persons.
            BlockPos spawner = ground(Blocks.SPAWNER);
            useOn(ItemsMCA.SICKENED_PERSON_SPAWN_EGG, spawner, Entity.class, InteractionResult.SUCCESS);
            // The spawner's next spawn data is read before the spawner and the sick person are
            // removed, and only then checked for its id and the Sickened flag under MCAData.
            var next = ((SpawnerBlockEntity) LEVEL.getBlockEntity(spawner)).getSpawner().getNextSpawnData().getEntityToSpawn();
            LEVEL.setBlockAndUpdate(spawner, Blocks.AIR.defaultBlockState());
            sick.discard();
            assertEquals("mca:sickened_person", next.getStringOr("id", ""));
            assertTrue(next.getCompoundOrEmpty("MCAData").getBooleanOr("Sickened", false));
        } finally {
            world.setDifficulty(difficulty);
        }
    }

    @Test
    void theRaiderGolemEggMakesAGreyRaider() {
        IronGolem golem = useOn(ItemsMCA.RAIDER_GOLEM_SPAWN_EGG, ground(Blocks.GRASS_BLOCK), IronGolem.class, InteractionResult.SUCCESS).getFirst();
        // The golem carries the mca_raider_golem tag, reports grey raider through the mixin
        // interface, and gets a red custom name.
        assertTrue(golem.entityTags().contains("mca_raider_golem") && ((RaiderGolemAppearance) golem).mca$isGreyRaider());
        assertEquals(Style.EMPTY.withColor(ChatFormatting.RED).color(), golem.getCustomName().getStyle().color());
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, LEVEL.registryAccess());
        golem.saveWithoutId(out);
        IronGolem copy = EntityType.IRON_GOLEM.create(LEVEL, EntitySpawnReason.LOAD);
        // A fresh golem reports false, then true after loading the saved data, so the grey raider
        // state travels in the saved data.
        assertFalse(((RaiderGolemAppearance) copy).mca$isGreyRaider());
        copy.load(TagValueInput.create(ProblemReporter.DISCARDING, LEVEL.registryAccess(), out.buildResult()));
        assertTrue(((RaiderGolemAppearance) copy).mca$isGreyRaider());

        // Used in the air above water, the egg puts the golem into the water.
        BlockPos water = ground(Blocks.WATER);
        PLAYER.setPos(Vec3.atBottomCenterOf(water.above(2)));
        // With the player two blocks above the water, looking straight down at pitch 90, the egg
        // is used in the air rather than on a block.
        PLAYER.setXRot(90);
        ItemStack egg = new ItemStack(ItemsMCA.RAIDER_GOLEM_SPAWN_EGG);
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, egg);
        assertEquals(InteractionResult.SUCCESS, PLAYER.gameMode.useItem(PLAYER, LEVEL, egg, InteractionHand.MAIN_HAND));
        // The pitch is reset so later clicks are not aimed downward.
        PLAYER.setXRot(0);
        List<IronGolem> swimmer = LEVEL.getEntitiesOfClass(IronGolem.class, new AABB(water).inflate(0.5));
        // The golems are removed before the assertion, so a failure does not leave them behind.
        swimmer.forEach(Entity::discard);
        golem.discard();
        // Exactly one golem is found in the water, it carries the raider golem tag, and the single
        // egg was used up.
        assertTrue(swimmer.size() == 1 && swimmer.getFirst().entityTags().contains("mca_raider_golem") && egg.isEmpty());

        // With spawner blocks disabled the click on a spawner fails and the player receives the
        // advMode.notEnabled.spawner message. The game rule is turned back on in finally.
        LEVEL.getGameRules().set(GameRules.SPAWNER_BLOCKS_ENABLED, false);
        try {
            useOn(ItemsMCA.RAIDER_GOLEM_SPAWN_EGG, ground(Blocks.SPAWNER), Entity.class, InteractionResult.FAIL);
            assertTrue(PLAYER.getReceivedMessages().getLast().getContents() instanceof TranslatableContents t && t.getKey().equals("advMode.notEnabled.spawner"));
        } finally {
            LEVEL.getGameRules().set(GameRules.SPAWNER_BLOCKS_ENABLED, true);
        }
    }
}
