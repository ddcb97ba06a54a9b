package com.calnovel.mca.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.FamilyNames;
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
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SpawnEggsTest {
    private static final ServerLevel LEVEL = TestServer.level();
    private static int next;

    /** A player clicks the top of a block with the egg; the new entities of the type above it are returned. */
    static <T extends Entity> List<T> useOn(Item egg, BlockPos block, Class<T> type, InteractionResult expected) {
        ServerPlayer player = TestServer.join("EggUser", Vec3.atCenterOf(block.above(2)));
        ItemStack stack = new ItemStack(egg, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        InteractionResult result = player.gameMode.useItemOn(player, LEVEL, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(block), Direction.UP, block, false));
        assertEquals(expected, result);
        assertEquals(expected == InteractionResult.SUCCESS ? 1 : 2, stack.getCount());
        return LEVEL.getEntitiesOfClass(type, new AABB(block.above()).inflate(0.5), e -> e.tickCount == 0);
    }

    static BlockPos ground() {
        BlockPos pos = new BlockPos(1300 + next++ * 4, 63, -60);
        LEVEL.setBlockAndUpdate(pos, Blocks.GRASS_BLOCK.defaultBlockState());
        return pos;
    }

    @Test
    void professionEggsSpawnAFirstLevelPersonOfTheirProfessionAndRewriteSpawners() {
        VillagerEntityMCA guard = useOn(ItemsMCA.PROFESSION_SPAWN_EGGS.get(ProfessionsMCA.GUARD), ground(), VillagerEntityMCA.class, InteractionResult.SUCCESS).getFirst();
        assertSame(ProfessionsMCA.GUARD, guard.getProfession());
        assertEquals(1, guard.getVillagerData().level());
        assertFalse(FamilyNames.lastName(guard).isBlank());
        VillagerEntityMCA pillager = useOn(ItemsMCA.PILLAGER_SPAWN_EGG, ground(), VillagerEntityMCA.class, InteractionResult.SUCCESS).getFirst();
        assertSame(ProfessionsMCA.PILLAGER, pillager.getProfession());
        assertTrue(pillager.isHostile());

        BlockPos spawner = ground();
        LEVEL.setBlockAndUpdate(spawner, Blocks.SPAWNER.defaultBlockState());
        useOn(ItemsMCA.PROFESSION_SPAWN_EGGS.get(ProfessionsMCA.MINER), spawner, Entity.class, InteractionResult.SUCCESS);
        TestServer.tick(25);
        List<VillagerEntityMCA> spawned = LEVEL.getEntitiesOfClass(VillagerEntityMCA.class, new AABB(spawner).inflate(5), v -> v.tickCount < 10);
        assertFalse(spawned.isEmpty());
        spawned.forEach(v -> assertSame(ProfessionsMCA.MINER, v.getProfession()));
        LEVEL.setBlockAndUpdate(spawner, Blocks.AIR.defaultBlockState());
        spawned.forEach(Entity::discard);
    }

    @Test
    void theSickenedEggSpawnsAFullySickPersonExceptOnPeaceful() {
        Difficulty difficulty = LEVEL.getDifficulty();
        try {
            TestServer.SERVER.getWorldData().setDifficulty(Difficulty.PEACEFUL);
            assertTrue(useOn(ItemsMCA.SICKENED_PERSON_SPAWN_EGG, ground(), Entity.class, InteractionResult.FAIL).isEmpty());
            TestServer.SERVER.getWorldData().setDifficulty(Difficulty.NORMAL);
            ZombieVillagerEntityMCA sick = useOn(ItemsMCA.SICKENED_PERSON_SPAWN_EGG, ground(), ZombieVillagerEntityMCA.class, InteractionResult.SUCCESS).getFirst();
            assertSame(EntitiesMCA.SICKENED_PERSON, sick.getType());
            assertTrue(sick.getTrackedValue(VillagerLike.SICKENED));
            assertEquals(1.0f, sick.getTrackedValue(VillagerLike.SICKNESS_PROGRESS));
            assertTrue(sick.entityTags().contains("sickened_mob") && sick.isPersistenceRequired());
            sick.discard();
        } finally {
            TestServer.SERVER.getWorldData().setDifficulty(difficulty);
        }
    }

    @Test
    void theRaiderGolemEggMakesAGreyRedNamedRaiderGolemOnLandOrWaterThatStaysGrey() {
        IronGolem golem = useOn(ItemsMCA.RAIDER_GOLEM_SPAWN_EGG, ground(), IronGolem.class, InteractionResult.SUCCESS).getFirst();
        assertTrue(golem.entityTags().contains("mca_raider_golem"));
        assertTrue(((RaiderGolemAppearance) golem).mca$isGreyRaider());
        assertEquals(Style.EMPTY.withColor(ChatFormatting.RED).color(), golem.getCustomName().getStyle().color());
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, LEVEL.registryAccess());
        golem.saveWithoutId(out);
        IronGolem copy = EntityType.IRON_GOLEM.create(LEVEL, EntitySpawnReason.LOAD);
        copy.load(TagValueInput.create(ProblemReporter.DISCARDING, LEVEL.registryAccess(), out.buildResult()));
        assertTrue(((RaiderGolemAppearance) copy).mca$isGreyRaider());
        assertFalse(((RaiderGolemAppearance) EntityType.IRON_GOLEM.create(LEVEL, EntitySpawnReason.LOAD)).mca$isGreyRaider());
        golem.discard();

        BlockPos water = ground();
        LEVEL.setBlockAndUpdate(water, Blocks.WATER.defaultBlockState());
        ServerPlayer player = TestServer.join("EggUser", Vec3.atCenterOf(water.above(2)));
        player.setXRot(90);
        ItemStack stack = new ItemStack(ItemsMCA.RAIDER_GOLEM_SPAWN_EGG);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        assertEquals(InteractionResult.SUCCESS, player.gameMode.useItem(player, LEVEL, stack, InteractionHand.MAIN_HAND));
        player.setXRot(0);
        IronGolem swimmer = LEVEL.getEntitiesOfClass(IronGolem.class, new AABB(water).inflate(0.5), g -> true).getFirst();
        assertTrue(((RaiderGolemAppearance) swimmer).mca$isGreyRaider());
        swimmer.discard();

        BlockPos spawner = ground();
        LEVEL.setBlockAndUpdate(spawner, Blocks.SPAWNER.defaultBlockState());
        LEVEL.getGameRules().set(GameRules.SPAWNER_BLOCKS_ENABLED, false);
        try {
            useOn(ItemsMCA.RAIDER_GOLEM_SPAWN_EGG, spawner, Entity.class, InteractionResult.FAIL);
            assertTrue(player.getReceivedMessages().getLast().getContents() instanceof TranslatableContents t && t.getKey().equals("advMode.notEnabled.spawner"));
        } finally {
            LEVEL.getGameRules().set(GameRules.SPAWNER_BLOCKS_ENABLED, true);
            LEVEL.setBlockAndUpdate(spawner, Blocks.AIR.defaultBlockState());
        }
    }
}
