package com.calnovel.mca.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.Config;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.ai.Genetics;
import com.calnovel.mca.mixin.LivingEntityAccessor;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.registry.ProfessionsMCA;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class VillagerEntityMCATest {
    private static final ServerLevel LEVEL = TestServer.level();
    private static int next;

    static VillagerEntityMCA person() {
        return EntitiesMCA.PERSON.spawn(LEVEL, new BlockPos(1100 + next++ * 3, 64, 100), EntitySpawnReason.NATURAL);
    }

    @Test
    void aPersonIsSavedAndLoadedWhole() {
        VillagerEntityMCA person = person();
        ServerPlayer player = TestServer.join("Saver", new Vec3(1100, 64, 90));
        person.setProfession(ProfessionsMCA.GUARD);
        person.getVillagerBrain().getMemoriesForPlayer(player).modHearts(7);
        person.setInfectionProgress(0.5f);
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, LEVEL.registryAccess());
        person.saveWithoutId(out);
        out.buildResult().putString("id", "mca:person");
        VillagerEntityMCA copy = (VillagerEntityMCA) EntityType.create(TagValueInput.create(ProblemReporter.DISCARDING, LEVEL.registryAccess(), out.buildResult()),
                LEVEL, new EntitySpawnRequest(EntitySpawnReason.LOAD, false)).orElseThrow();
        assertEquals(person.getName().getString(), copy.getName().getString());
        assertEquals(FamilyNames.lastName(person), copy.getTrackedValue(VillagerLike.LAST_NAME));
        assertEquals(person.getGenetics().getGene(Genetics.SIZE), copy.getGenetics().getGene(Genetics.SIZE));
        assertEquals(person.getGenetics().getGender(), copy.getGenetics().getGender());
        assertEquals(person.getClothes(), copy.getClothes());
        assertEquals(person.getFavoriteFood(), copy.getFavoriteFood());
        assertSame(ProfessionsMCA.GUARD, copy.getProfession());
        assertTrue(copy.isGuard() && copy.isInfected());
        assertEquals(7, copy.getVillagerBrain().getMemoriesForPlayer(player).getHearts());
        assertSame(person, person.asEntity());
    }

    @Test
    void giftsAddHeartsAndDeathIsWrittenIntoTheFamilyTree() {
        VillagerEntityMCA person = person();
        ServerPlayer player = TestServer.join("Giver", new Vec3(1100, 64, 90));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.EMERALD, 2));
        player.setShiftKeyDown(true);
        person.interact(player, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        assertTrue(person.getVillagerBrain().getMemoriesForPlayer(player).getHearts() >= 5);
        assertEquals(1, player.getMainHandItem().getCount());

        person.hurtServer(LEVEL, LEVEL.damageSources().generic(), 1000);
        assertTrue(person.getRelationships().getFamilyEntry().isDeceased());
        assertTrue(person.getRelationships().getFamilyEntry().getRevivalData().isPresent());
        assertTrue(person.getRelationships().getFamilyEntry().hasAppearanceData());
    }

    @Test
    void aBiteInfectsAndTheInfectionTurnsThePersonIntoItsZombieUntilACureBringsItBack() {
        Config config = Config.getInstance();
        float chance = config.zombieBiteInfectionChance;
        config.zombieBiteInfectionChance = 1.0f;
        try {
            VillagerEntityMCA guard = person(), person = person();
            guard.setProfession(ProfessionsMCA.GUARD);
            Zombie zombie = EntityType.ZOMBIE.spawn(LEVEL, new BlockPos(1190, 64, 100), EntitySpawnReason.COMMAND);
            guard.hurtServer(LEVEL, LEVEL.damageSources().mobAttack(zombie), 1);
            person.hurtServer(LEVEL, LEVEL.damageSources().mobAttack(zombie), 1);
            zombie.discard();
            assertFalse(guard.isInfected());
            assertTrue(person.isInfected());

            person.setProfession(ProfessionsMCA.MINER);
            String name = person.getName().getString();
            person.setInfectionProgress(0.99999f);
            TestServer.tick(1);
            assertTrue(person.isRemoved());
            assertTrue(person.getRelationships().getFamilyEntry().isDeceased());
            ZombieVillagerEntityMCA undead = LEVEL.getEntitiesOfClass(ZombieVillagerEntityMCA.class, person.getBoundingBox().inflate(1), z -> true).getFirst();
            assertEquals(name, undead.getName().getString());
            assertEquals(person.getClothes(), undead.getClothes());

            undead.startConvertingByCleric(guard.getUUID(), 3);
            assertTrue(undead.isConverting());
            TestServer.tick(4);
            VillagerEntityMCA cured = LEVEL.getEntitiesOfClass(VillagerEntityMCA.class, undead.getBoundingBox().inflate(1), v -> v.getName().getString().equals(name)).getFirst();
            assertSame(ProfessionsMCA.MINER, cured.getProfession());
            assertEquals(person.getGenetics().getGene(Genetics.SIZE), cured.getGenetics().getGene(Genetics.SIZE));
            assertFalse(cured.getRelationships().getFamilyEntry().isDeceased());
        } finally {
            config.zombieBiteInfectionChance = chance;
        }
    }

    @Test
    void vanillaVillagersBecomePersonsAndVillageBornOnesTakeAFreeBed() {
        BlockPos bell = new BlockPos(1150, 64, -100), foot = bell.offset(3, 0, 4);
        TestServer.flat(bell, 12);
        LEVEL.setBlockAndUpdate(bell, Blocks.BELL.defaultBlockState());
        LEVEL.setBlockAndUpdate(foot, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH));
        LEVEL.setBlockAndUpdate(foot.north(), Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH).setValue(BedBlock.PART, BedPart.HEAD));
        TestServer.join("Watcher", Vec3.atCenterOf(bell.offset(-3, 0, -3)));
        TestServer.tick(101);
        Villager villager = EntityType.VILLAGER.spawn(LEVEL, bell.offset(2, 0, 2), EntitySpawnReason.STRUCTURE);
        villager.setVillagerData(villager.getVillagerData().withProfession(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(
                net.minecraft.world.entity.npc.villager.VillagerProfession.FARMER)));
        TestServer.tick(1);
        assertTrue(villager.isRemoved());
        List<VillagerEntityMCA> persons = LEVEL.getEntitiesOfClass(VillagerEntityMCA.class, villager.getBoundingBox().inflate(0.5), v -> true);
        VillagerEntityMCA person = persons.getFirst();
        assertTrue(person.getVillagerData().profession().is(net.minecraft.world.entity.npc.villager.VillagerProfession.FARMER));
        assertEquals(GlobalPos.of(LEVEL.dimension(), foot.north()), person.getBrain().getMemory(MemoryModuleType.HOME).orElseThrow());
        assertTrue(person.getResidency().getHomeVillage().orElseThrow().getResidentsUUIDs().anyMatch(person.getUUID()::equals));
    }

    @Test
    void anAxeOnARaisedShieldGivesThePersonAShieldCooldown() {
        VillagerEntityMCA person = person();
        Zombie zombie = EntityType.ZOMBIE.spawn(LEVEL, new BlockPos(1190, 64, 104), EntitySpawnReason.COMMAND);
        zombie.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        person.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        person.startUsingItem(InteractionHand.OFF_HAND);
        assertTrue(person.isUsingCombatShield());
        person.hurtServer(LEVEL, LEVEL.damageSources().mobAttack(zombie), 2);
        zombie.discard();
        person.startUsingItem(InteractionHand.OFF_HAND);
        assertTrue(person.isBlocking());
        assertFalse(person.isUsingCombatShield());
        TestServer.tick(100);
        assertTrue(person.isUsingCombatShield());
    }

    @Test
    void theJumpFlagIsReadThroughTheAccessor() {
        VillagerEntityMCA person = person();
        person.setJumping(true);
        assertTrue(((LivingEntityAccessor) (Entity) person).mca$isJumping());
    }
}
