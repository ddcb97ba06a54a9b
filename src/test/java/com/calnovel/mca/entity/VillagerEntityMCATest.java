/*
 * Tests person entities end to end on the shared level: saving and loading, gifts, death and
 * revival, zombie bites and cures, plain villagers becoming persons, the shield cooldown, raider
 * golems and the fishing hook. Most tests take people from person(), which spaces them along row z
 * 100 on ground flattened once when the class loads. Tests that need a village build their own
 * ground elsewhere. near() finds the entity that replaced another or was spawned beside it, which
 * is how conversion results are located.
 */
package com.calnovel.mca.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.Config;
import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.ai.Genetics;
import com.calnovel.mca.registry.EntitiesMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.GolemAllies;
import com.calnovel.mca.server.RevivalCelebration;
import com.calnovel.mca.server.world.data.WorldDataTest;

import java.util.UUID;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class VillagerEntityMCATest {
    private static final ServerLevel LEVEL = TestServer.level();
    /**
     * Shared by every test and never reset, so each person() call gets a new x.
     */
    private static int next;

    static {
        // Flattens a radius-45 square around x 1150 once, when the class loads.
        TestServer.flat(new BlockPos(1150, 64, 100), 45);
    }

    static VillagerEntityMCA person() {
        // Each call moves 3 blocks further in x: the first spawns at x 1100, the third (next = 2)
        // at x 1106.
        return EntitiesMCA.PERSON.spawn(LEVEL, new BlockPos(1100 + next++ * 3, 64, 100), EntitySpawnReason.NATURAL);
    }

    static <T extends Entity> T near(Class<T> type, Entity where) {
        // Searches the reference's box grown by one block and skips the reference itself; getFirst
        // throws NoSuchElementException if nothing is there.
        return LEVEL.getEntitiesOfClass(type, where.getBoundingBox().inflate(1), e -> e != where).getFirst();
    }

    @Test
    void aPersonIsSavedAndLoadedWhole() {
        VillagerEntityMCA person = person();
        ServerPlayer player = TestServer.join("Saver", new Vec3(1100, 64, 90));
        person.setProfession(ProfessionsMCA.GUARD);
        person.getVillagerBrain().getMemoriesForPlayer(player).modHearts(7);
        person.setInfectionProgress(0.5f);
        // The registry access lets registry-backed data such as the profession be written.
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, LEVEL.registryAccess());
        person.saveWithoutId(out);
        // saveWithoutId leaves out the type id, which EntityType.create needs in order to know
        // what to build.
        out.buildResult().putString("id", "mca:person");
        // LOAD is the spawn reason for rebuilding from saved data.
        VillagerEntityMCA copy = (VillagerEntityMCA) EntityType.create(TagValueInput.create(ProblemReporter.DISCARDING, LEVEL.registryAccess(), out.buildResult()),
                LEVEL, new EntitySpawnRequest(EntitySpawnReason.LOAD, false)).orElseThrow();
        assertEquals(person.getName().getString(), copy.getName().getString());
        assertEquals(person.getGenetics().getGene(Genetics.SIZE), copy.getGenetics().getGene(Genetics.SIZE));
        // Both the guard profession and the half-way infection must survive the round trip.
        assertTrue(copy.isGuard() && copy.isInfected());
        // Hearts are stored per player, so the copy must remember 7 for this same player.
        assertEquals(7, copy.getVillagerBrain().getMemoriesForPlayer(player).getHearts());
    }

    @Test
    void giftsDeathAndRevival() {
        VillagerEntityMCA person = person();
        ServerPlayer player = TestServer.join("Giver", new Vec3(1100, 64, 90));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.EMERALD, 2));
        // Shift is held only for this interaction and released straight after.
        player.setShiftKeyDown(true);
        person.interact(player, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        // The check allows at least 5 hearts rather than an exact figure.
        assertTrue(person.getVillagerBrain().getMemoriesForPlayer(player).getHearts() >= 5);
        // Of the 2 emeralds in hand, one is taken as the gift.
        assertEquals(1, player.getMainHandItem().getCount());

        person.hurtServer(LEVEL, LEVEL.damageSources().generic(), 1000);
        // The family entry is marked deceased at the moment of death, before any ticks.
        assertTrue(person.getRelationships().getFamilyEntry().isDeceased());
        TestServer.tick(5);
        // Five ticks later the death animation counter has started.
        assertTrue(person.deathTime > 0);
        // Puts the person in a dying pose at full health, then completes a revival with a random
        // UUID for the reviver.
        person.setPose(Pose.DYING);
        person.setHealth(person.getMaxHealth());
        RevivalCelebration.complete(person, UUID.randomUUID());
        assertEquals(0, person.deathTime);
        assertSame(Pose.STANDING, person.getPose());
        assertFalse(person.getRelationships().getFamilyEntry().isDeceased());
    }

    @Test
    void aBiteInfectsAndACureUndoesTheZombie() {
        Config config = Config.getInstance();
        float chance = config.zombieBiteInfectionChance;
        // The bite chance is forced to 1 so each bite is decided only by resistance; the finally
        // block restores it for other tests.
        config.zombieBiteInfectionChance = 1.0f;
        try {
            VillagerEntityMCA guard = person(), person = person(), master = person();
            guard.setProfession(ProfessionsMCA.GUARD);
            // Each level above 1 resists a quarter more: a level-5 villager always resists.
            master.setVillagerData(master.getVillagerData().withLevel(5));
            Zombie zombie = EntityType.ZOMBIE.spawn(LEVEL, new BlockPos(1190, 64, 100), EntitySpawnReason.COMMAND);
            guard.hurtServer(LEVEL, LEVEL.damageSources().mobAttack(zombie), 1);
            person.hurtServer(LEVEL, LEVEL.damageSources().mobAttack(zombie), 1);
            master.hurtServer(LEVEL, LEVEL.damageSources().mobAttack(zombie), 1);
            zombie.discard();
            master.discard();
            // The guard and the level-5 villager both resist; the master has already been removed
            // after its bite.
            assertFalse(guard.isInfected() || master.isInfected());
            assertTrue(person.isInfected());

            // A profession set before conversion lets the cure check, further down, that it comes
            // back.
            person.setProfession(ProfessionsMCA.MINER);
            // Progress just below 1 lets a single tick finish the infection.
            person.setInfectionProgress(0.99999f);
            TestServer.tick(1);
            assertTrue(person.isRemoved() && person.getRelationships().getFamilyEntry().isDeceased());
            // The zombie version appears where the person was removed and keeps its name and
            // clothes.
            ZombieVillagerEntityMCA undead = near(ZombieVillagerEntityMCA.class, person);
            assertEquals(person.getName(), undead.getName());
            assertEquals(person.getClothes(), undead.getClothes());

            // A cleric conversion of 3 is started and 4 ticks run, so it must finish within that
            // span.
            undead.startConvertingByCleric(guard.getUUID(), 3);
            assertTrue(undead.isConverting());
            TestServer.tick(4);
            VillagerEntityMCA cured = near(VillagerEntityMCA.class, undead);
            assertEquals(person.getName().getString(), cured.getName().getString());
            assertSame(ProfessionsMCA.MINER, cured.getProfession());
            assertEquals(person.getGenetics().getGene(Genetics.SIZE), cured.getGenetics().getGene(Genetics.SIZE));
        } finally {
            config.zombieBiteInfectionChance = chance;
        }
    }

    @Test
    void vanillaVillagersBecomePersons() {
        // A separate village site at z -100, away from the people row.
        BlockPos bell = new BlockPos(1150, 64, -100);
        TestServer.flat(bell, 12);
        LEVEL.setBlockAndUpdate(bell, Blocks.BELL.defaultBlockState());
        BlockPos bed = WorldDataTest.bed(bell.offset(3, 0, 4));
        TestServer.join("Watcher", Vec3.atCenterOf(bell.offset(-3, 0, -3)));
        TestServer.tick(101);
        // A plain villager given the farmer profession must be replaced within one tick.
        Villager villager = EntityType.VILLAGER.spawn(LEVEL, bell.offset(2, 0, 2), EntitySpawnReason.STRUCTURE);
        villager.setVillagerData(villager.getVillagerData().withProfession(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.FARMER)));
        TestServer.tick(1);
        assertTrue(villager.isRemoved());
        VillagerEntityMCA person = near(VillagerEntityMCA.class, villager);
        assertTrue(person.getVillagerData().profession().is(VillagerProfession.FARMER));
        // The new person's HOME memory must point at the bed already in the village.
        assertEquals(GlobalPos.of(LEVEL.dimension(), bed), person.getBrain().getMemory(MemoryModuleType.HOME).orElseThrow());
    }

    @Test
    void anAxeGivesAShieldCooldown() {
        VillagerEntityMCA person = person();
        Zombie zombie = EntityType.ZOMBIE.spawn(LEVEL, new BlockPos(1190, 64, 104), EntitySpawnReason.COMMAND);
        zombie.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        person.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        person.startUsingItem(InteractionHand.OFF_HAND);
        // Raising the shield from the off hand counts as a combat shield.
        assertTrue(person.isUsingCombatShield());
        // A zombie holding an iron axe hits the shielded person.
        person.hurtServer(LEVEL, LEVEL.damageSources().mobAttack(zombie), 2);
        zombie.discard();
        person.startUsingItem(InteractionHand.OFF_HAND);
        // Right after the axe hit, the shield still blocks but is not a combat shield.
        assertTrue(person.isBlocking() && !person.isUsingCombatShield());
        TestServer.tick(100);
        // Within 100 ticks the cooldown is over.
        assertTrue(person.isUsingCombatShield());
    }

    @Test
    void raiderGolemsAreBornMarked() {
        GolemEntityMCA golem = EntitiesMCA.RAIDER_GOLEM.spawn(LEVEL, new BlockPos(1200, 64, 60), EntitySpawnReason.COMMAND);
        assertTrue(GolemAllies.raider(golem));
    }

    @Test
    void aFishingHookFliesAndBobs() {
        VillagerEntityMCA fisher = person();
        // The hook is cast before it joins the level, so start is the position cast gives it.
        VillagerFishingHook hook = EntitiesMCA.VILLAGER_FISHING_HOOK.create(LEVEL, EntitySpawnReason.SPAWN_ITEM_USE);
        Vec3 target = fisher.position().add(6, -1, 0);
        hook.cast(fisher, target);
        Vec3 start = hook.position();
        LEVEL.addFreshEntity(hook);
        TestServer.tick(8);
        // The hook must be 0.5 above the straight line at the same share of a 15-tick flight: at
        // tickCount 8 that share is 8/15, about 0.53.
        assertTrue(hook.getY() > start.lerp(target, hook.tickCount / 15.0).y + 0.5, "arc");
        assertFalse(hook.hasLanded());
        TestServer.tick(8);
        // After 16 ticks it has landed within 0.05 of the target.
        assertTrue(hook.hasLanded() && hook.position().distanceTo(target) < 0.05);
        fisher.discard();
        TestServer.tick(1);
        // Once the fisher is gone, the hook is removed on the next tick.
        assertTrue(hook.isRemoved());
    }
}
