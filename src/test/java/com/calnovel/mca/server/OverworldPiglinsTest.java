package com.calnovel.mca.server;

import static com.calnovel.mca.server.Creatures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.server.world.data.FamilyTree;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class OverworldPiglinsTest {
    private static <T extends Mob> T netherBorn(EntityType<T> type, double x, double z) {
        T piglin = spawn(type, x, z);
        piglin.addTag("mca_piglin_nether_origin");
        return piglin;
    }

    private static <T extends Mob> T near(Class<T> type, BlockPos at) {
        return level().getEntitiesOfClass(type, new AABB(at).inflate(2), Mob::isAlive).getFirst();
    }

    /** The running cure is made due at once, as if its 3600 to 6000 ticks had passed. */
    private static void cureNow(Mob mob) {
        mob.entityTags().removeIf(tag -> tag.startsWith("mca_piglin_cure:"));
        mob.addTag("mca_piglin_cure:" + level().getGameTime());
        TestServer.tick(1);
    }

    @Test
    void overworldPiglinsBecomeProtectedPersistentResidentsThatHealSlowlyAndBurnInTheNether() {
        TestServer.flat(new BlockPos(5300, 64, -190), 3);
        Piglin piglin = EntityType.PIGLIN.spawn(level(), new BlockPos(5300, 64, -190), EntitySpawnReason.COMMAND);
        TestServer.tick(1);
        assertTrue(OverworldPiglins.resident(piglin) && OverworldPiglins.hasAppleImmunity(piglin));
        assertTrue(piglin.isPersistenceRequired());
        assertFalse(piglin.isConverting());
        piglin.setHealth(piglin.getMaxHealth() - 5);
        TestServer.tick(200);
        assertEquals(piglin.getMaxHealth() - 4, piglin.getHealth());
        ServerLevel nether = TestServer.SERVER.getLevel(Level.NETHER);
        Piglin visitor = EntityType.PIGLIN.create(nether, EntitySpawnReason.COMMAND);
        visitor.addTag("mca_piglin_overworld_origin");
        nether.addFreshEntity(visitor);
        TestServer.tick(1);
        assertTrue(visitor.getRemainingFireTicks() > 0);
        visitor.discard();
        piglin.discard();
    }

    @Test
    void residentsAreLedBackToTheirVillage() {
        BlockPos bell = new BlockPos(5300, 64, -120);
        var village = village(bell, 50);
        Piglin piglin = spawn(EntityType.PIGLIN, 5300, -76);
        TestServer.tick(40);
        assertTrue(piglin.getZ() < -77);
        assertTrue(piglin.entityTags().contains("mca_piglin_village:minecraft:overworld|" + village.getId()));
        clear(bell, 50);
    }

    @Test
    void goldenApplesProtectPiglinsAndHoglinsOnce() {
        TestServer.flat(new BlockPos(5340, 64, -40), 4);
        var player = listener("piglin_feeder", 5340, -38);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLDEN_APPLE, 3));
        Piglin piglin = netherBorn(EntityType.PIGLIN, 5340, -40);
        assertTrue(piglin.interact(player, InteractionHand.MAIN_HAND).consumesAction());
        assertTrue(OverworldPiglins.hasAppleImmunity(piglin));
        piglin.interact(player, InteractionHand.MAIN_HAND);
        assertEquals(2, player.getMainHandItem().getCount(), "a protected piglin takes no second apple");
        var hoglin = spawn(EntityType.HOGLIN, 5342, -40);
        hoglin.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(hoglin.entityTags().contains("mca_cured_hoglin"));
        assertEquals(1, player.getMainHandItem().getCount());
        clear(new BlockPos(5340, 64, -40), 4);
    }

    @Test
    void weakenedZombifiedPiglinsAreCuredBackToWhatTheyWere() {
        TestServer.flat(new BlockPos(5380, 64, 0), 6);
        var player = listener("piglin_feeder", 5380, 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLDEN_APPLE, 2));
        ZombifiedPiglin patient = spawn(EntityType.ZOMBIFIED_PIGLIN, 5380, 0);
        assertFalse(patient.interact(player, InteractionHand.MAIN_HAND).consumesAction(), "without weakness nothing starts");
        patient.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600));
        patient.interact(player, InteractionHand.MAIN_HAND);
        assertEquals(Difficulty.NORMAL, level().getDifficulty());
        assertEquals(0, patient.getEffect(MobEffects.STRENGTH).getAmplifier(), "Strength I on Normal");
        cureNow(patient);
        Piglin cured = near(Piglin.class, new BlockPos(5380, 64, 0));
        assertTrue(OverworldPiglins.hasAppleImmunity(cured));
        assertTrue(cured.hasEffect(MobEffects.NAUSEA));
        // A pig that lightning zombified turns back into a pig.
        Pig pig = spawn(EntityType.PIG, 5384, 0);
        EntityType.LIGHTNING_BOLT.spawn(level(), pig.blockPosition(), EntitySpawnReason.TRIGGERED);
        TestServer.tick(2);
        ZombifiedPiglin struck = near(ZombifiedPiglin.class, new BlockPos(5384, 64, 0));
        assertTrue(struck.entityTags().contains("mca_zombified_from_pig"));
        struck.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600));
        struck.interact(player, InteractionHand.MAIN_HAND);
        cureNow(struck);
        assertFalse(level().getEntitiesOfClass(Pig.class, new AABB(5384, 64, 0, 5385, 65, 1).inflate(2)).isEmpty());
        clear(new BlockPos(5380, 64, 0), 8);
    }

    @Test
    void netherBornPiglinsZombifyInTheOverworldUnlessProtectedOrKeptWarmAtHome() {
        BlockPos bell = new BlockPos(5420, 64, 60);
        village(bell, 34);
        TestServer.flat(new BlockPos(5420, 64, 130), 2);
        var brute = netherBorn(EntityType.PIGLIN_BRUTE, 5420, 130);
        brute.setImmuneToZombification(false);
        Piglin resident = spawn(EntityType.PIGLIN, 5410, 60);
        TestServer.tick(1);
        resident.removeTag("mca_cured_piglin");
        resident.setImmuneToZombification(false);
        level().setBlockAndUpdate(new BlockPos(5412, 63, 62), Blocks.MAGMA_BLOCK.defaultBlockState());
        TestServer.tick(305);
        assertFalse(brute.isAlive());
        assertTrue(near(ZombifiedPiglin.class, brute.blockPosition()).entityTags().contains("mca_zombified_from_brute"));
        assertTrue(resident.isAlive() && !resident.isConverting(), "warmth keeps a resident from rotting");
        level().setBlockAndUpdate(new BlockPos(5412, 63, 62), Blocks.GRASS_BLOCK.defaultBlockState());
        TestServer.tick(41);
        assertTrue(resident.isConverting());
        clear(bell, 34);
        clear(brute.blockPosition(), 3);
    }

    @Test
    void residentsWarnAnAttackerTwiceThenTurnOnHimAndGoForOtherAttackersAtOnce() {
        TestServer.flat(new BlockPos(5460, 64, 100), 6);
        var player = listener("villager_bully", 5460, 103);
        VillagerEntityMCA victim = person(5460, 100, null);
        Piglin guard = spawn(EntityType.PIGLIN, 5463, 100);
        for (int strike = 1; strike <= 3; strike++) {
            victim.setHealth(victim.getMaxHealth());
            victim.hurtServer(level(), level().damageSources().playerAttack(player), 1);
            if (strike < 3) assertTrue(guard.getBrain().getMemory(MemoryModuleType.ANGRY_AT).isEmpty());
            TestServer.tick(11);
        }
        assertTrue(heard(player, "villager.warning"));
        assertEquals(player.getUUID(), guard.getBrain().getMemory(MemoryModuleType.ANGRY_AT).orElseThrow());
        var zombie = spawn(EntityType.ZOMBIE, 5457, 100);
        victim.hurtServer(level(), level().damageSources().mobAttack(zombie), 1);
        assertEquals(zombie.getUUID(), guard.getBrain().getMemory(MemoryModuleType.ANGRY_AT).orElseThrow());
        clear(new BlockPos(5460, 64, 100), 8);
    }

    @Test
    void residentsFightNetherRivalsSpareGolemsAndPlayersAndCallRetreatWhenHurt() {
        TestServer.flat(new BlockPos(5460, 64, 160), 8);
        var player = listener("piglin_watcher", 5460, 164);
        Piglin resident = spawn(EntityType.PIGLIN, 5460, 160);
        Piglin rival = netherBorn(EntityType.PIGLIN, 5465, 160);
        rival.setNoAi(true);
        var golem = spawn(EntityType.IRON_GOLEM, 5455, 160);
        resident.setHealth(5);
        TestServer.tick(3);
        assertSame(rival, resident.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElseThrow());
        assertFalse(resident.canAttack(golem) || golem.canAttack(resident) || resident.canAttack(player));
        assertTrue(heard(player, "villager.retreat"));
        clear(new BlockPos(5460, 64, 160), 8);
    }

    @Test
    void aZombiesKillingBlowZombifiesAResidentAndAResidentsDeathIsRecorded() {
        TestServer.flat(new BlockPos(5480, 64, -160), 6);
        Piglin bitten = spawn(EntityType.PIGLIN, 5480, -160);
        var zombie = spawn(EntityType.ZOMBIE, 5482, -160);
        TestServer.tick(1);
        bitten.setHealth(1);
        zombie.doHurtTarget(level(), bitten);
        assertTrue(bitten.isRemoved());
        assertFalse(near(ZombifiedPiglin.class, bitten.blockPosition()).isDeadOrDying());
        Piglin slain = spawn(EntityType.PIGLIN, 5478, -164);
        var player = listener("piglin_slayer", 5478, -162);
        TestServer.tick(1);
        slain.hurtServer(level(), level().damageSources().playerAttack(player), 100);
        assertTrue(FamilyTree.get(level()).getOrEmpty(slain.getUUID()).orElseThrow().isDeceased());
        clear(new BlockPos(5480, 64, -160), 8);
    }
}
