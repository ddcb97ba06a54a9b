/*
 * Exercises piglins living in the overworld through the shared test server: each test builds a
 * small site with the Creatures helpers, spawns piglins and other creatures, advances the world
 * with tick and asserts on tags, brain memories, health and effects. The behaviours covered are
 * resident upkeep and the Nether penalty, being led to a village, golden-apple feeding, curing
 * zombified piglins and pigs, what triggers zombification, warnings and anger, rivals and retreat,
 * zombie kills with family-tree death records, and guards defending residents. Every test uses its
 * own coordinates in the shared overworld and clears the area it built.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.Creatures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.world.data.FamilyTree;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class OverworldPiglinsTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    @Test
    void residentUpkeep() {
        // The piglin is spawned with a command reason right in the overworld, and the one tick
        // lets its resident state be applied before anything is checked.
        var piglin = EntityType.PIGLIN.spawn(level(), site(5300, -190, 3), EntitySpawnReason.COMMAND);
        tick(1);
        assertTrue(OverworldPiglins.resident(piglin) && OverworldPiglins.hasAppleImmunity(piglin));
        assertTrue(piglin.isPersistenceRequired() && !piglin.isConverting());
        // A worked number: from five below maximum, 200 ticks should restore exactly one point, so
        // with a maximum of 16 health goes from 11 to 12.
        piglin.setHealth(piglin.getMaxHealth() - 5);
        tick(200);
        assertEquals(piglin.getMaxHealth() - 4, piglin.getHealth());
        var nether = TestServer.SERVER.getLevel(Level.NETHER);
        // A piglin created in the Nether, carrying the overworld-origin tag, should be set burning
        // within one tick of being added there.
        var visitor = EntityType.PIGLIN.create(nether, EntitySpawnReason.COMMAND);
        visitor.addTag("mca_piglin_overworld_origin");
        nether.addFreshEntity(visitor);
        tick(1);
        assertTrue(visitor.getRemainingFireTicks() > 0);
        // Both piglins are discarded by hand because this test never clears its site.
        visitor.discard();
        piglin.discard();
    }

    @Test
    void residentsLedHome() {
        var bell = new BlockPos(5300, 64, -120);
        // The bell sits 44 blocks north of the piglin's spawn at z -76, inside the village radius
        // of 50.
        var village = village(bell, 50);
        var piglin = spawn(EntityType.PIGLIN, 5300, -76);
        tick(40);
        // After 40 ticks the piglin must have moved at least one block toward the bell.
        assertTrue(piglin.getZ() < -77);
        // The village tag joins the dimension key and the village id with a bar, so it names both
        // the level and the village.
        assertTrue(piglin.entityTags().contains("mca_piglin_village:minecraft:overworld|" + village.getId()));
        clear(bell, 50);
    }

    @Test
    void applesProtectOnce() {
        var at = site(5340, -40, 4);
        var player = listener("piglin_feeder", 5340, -38);
        // Three apples let the count trace each feeding: the first feeding uses one, the repeat
        // feeding uses none, and the hoglin uses one.
        player.setItemInHand(HAND, new ItemStack(Items.GOLDEN_APPLE, 3));
        var piglin = netherBorn(EntityType.PIGLIN, 5340, -40);
        // The piglin is made with netherBorn, so it is not a resident and has no apple immunity
        // before this first feeding.
        assertTrue(piglin.interact(player, HAND).consumesAction());
        assertTrue(OverworldPiglins.hasAppleImmunity(piglin));
        piglin.interact(player, HAND);
        // Feeding an already immune piglin again must not use an apple, which is why the count is
        // still 2.
        assertEquals(2, player.getMainHandItem().getCount());
        var hoglin = spawn(EntityType.HOGLIN, 5342, -40);
        hoglin.interact(player, HAND);
        assertTrue(hoglin.entityTags().contains("mca_cured_hoglin"));
        assertEquals(1, player.getMainHandItem().getCount());
        clear(at, 4);
    }

    @Test
    void zombifiedCuredBack() {
        var at = site(5380, 0, 6);
        var player = listener("piglin_feeder", 5380, 3);
        player.setItemInHand(HAND, new ItemStack(Items.GOLDEN_APPLE, 2));
        var patient = spawn(EntityType.ZOMBIFIED_PIGLIN, 5380, 0);
        // Without Weakness the golden apple is refused, as with vanilla zombie villagers.
        assertFalse(patient.interact(player, HAND).consumesAction());
        patient.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600));
        patient.interact(player, HAND);
        // The Strength amplifier checked next depends on difficulty, so the test first pins it to
        // Normal.
        assertEquals(Difficulty.NORMAL, level().getDifficulty());
        assertEquals(0, patient.getEffect(MobEffects.STRENGTH).getAmplifier());
        // cureNow finishes the cure that the tag with this prefix marks, instead of waiting out
        // its timer.
        cureNow(patient, "mca_piglin_cure:");
        var cured = near(Piglin.class, at);
        assertTrue(OverworldPiglins.hasAppleImmunity(cured) && cured.hasEffect(MobEffects.NAUSEA));
        // A pig that lightning zombified turns back into a pig.
        var pig = spawn(EntityType.PIG, 5384, 0);
        EntityType.LIGHTNING_BOLT.spawn(level(), pig.blockPosition(), EntitySpawnReason.TRIGGERED);
        tick(2);
        // The lightning strike must have zombified the pig into a zombified piglin carrying a tag
        // that remembers the pig.
        var struck = near(ZombifiedPiglin.class, pig.blockPosition());
        assertTrue(struck.entityTags().contains("mca_zombified_from_pig"));
        struck.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600));
        struck.interact(player, HAND);
        cureNow(struck, "mca_piglin_cure:");
        // Finding a Pig at the strike spot is the check that the cure restored the original
        // creature.
        near(Pig.class, pig.blockPosition());
        clear(at, 8);
    }

    @Test
    void zombificationControl() {
        // The warmth block lies at (5412, 63, 62), under the ground two blocks from the resident's
        // spawn at x 5410, z 60.
        BlockPos bell = new BlockPos(5420, 64, 60), warmth = bell.offset(-8, -1, 2);
        village(bell, 34);
        var at = site(5420, 130, 2);
        // The brute stands at a far-off site, away from the village and its warmth, so nothing
        // holds back its conversion.
        var brute = netherBorn(EntityType.PIGLIN_BRUTE, 5420, 130);
        var resident = spawn(EntityType.PIGLIN, 5410, 60);
        tick(1);
        // Removing the cured tag and the vanilla immunity leaves the magma block as the only thing
        // that can stop the resident converting.
        resident.removeTag("mca_cured_piglin");
        resident.setImmuneToZombification(false);
        level().setBlockAndUpdate(warmth, Blocks.MAGMA_BLOCK.defaultBlockState());
        tick(305);
        // After 305 ticks the brute must have become a zombified piglin tagged as coming from a
        // brute, while the resident beside the magma stays a piglin.
        assertTrue(near(ZombifiedPiglin.class, at).entityTags().contains("mca_zombified_from_brute"));
        assertTrue(resident.isAlive() && !resident.isConverting());
        // Replacing the magma with grass removes the warmth, and within 41 ticks the resident
        // starts converting.
        level().setBlockAndUpdate(warmth, Blocks.GRASS_BLOCK.defaultBlockState());
        tick(41);
        assertTrue(resident.isConverting());
        clear(bell, 34);
        clear(at, 3);
    }

    @Test
    void warnTwiceThenAttack() {
        var at = site(5460, 100, 6);
        var player = listener("villager_bully", 5460, 103);
        var victim = person(5460, 100, null);
        var guard = spawn(EntityType.PIGLIN, 5463, 100);
        // Each strike first resets the victim's health so the single damage point never kills it;
        // the guard must stay calm before all three strikes.
        for (int strike = 1; strike <= 3; strike++) {
            assertTrue(guard.getBrain().getMemory(MemoryModuleType.ANGRY_AT).isEmpty());
            victim.setHealth(victim.getMaxHealth());
            victim.hurtServer(level(), level().damageSources().playerAttack(player), 1);
            tick(11);
        }
        // Only after the third strike has the player heard a warning and the guard become angry at
        // the player.
        assertTrue(heard(player, "villager.warning"));
        assertEquals(player.getUUID(), guard.getBrain().getMemory(MemoryModuleType.ANGRY_AT).orElseThrow());
        var zombie = spawn(EntityType.ZOMBIE, 5457, 100);
        // A new attacker replaces the player in the guard's anger memory at once, without a tick.
        victim.hurtServer(level(), level().damageSources().mobAttack(zombie), 1);
        assertEquals(zombie.getUUID(), guard.getBrain().getMemory(MemoryModuleType.ANGRY_AT).orElseThrow());
        clear(at, 8);
    }

    @Test
    void rivalsGolemsAndRetreat() {
        var at = site(5460, 160, 8);
        var player = listener("piglin_watcher", 5460, 164);
        var resident = spawn(EntityType.PIGLIN, 5460, 160);
        var rival = netherBorn(EntityType.PIGLIN, 5465, 160);
        // The rival is frozen so it stays in place as a target.
        rival.setNoAi(true);
        var golem = spawn(EntityType.IRON_GOLEM, 5455, 160);
        // Low health is what makes the resident retreat and call out, while it still targets the
        // Nether-born rival.
        resident.setHealth(5);
        tick(3);
        assertSame(rival, resident.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElseThrow());
        // Residents and iron golems must not be able to attack each other, and a resident cannot
        // attack the player.
        assertFalse(resident.canAttack(golem) || golem.canAttack(resident) || resident.canAttack(player));
        assertTrue(heard(player, "villager.retreat"));
        clear(at, 8);
    }

    @Test
    void zombieKillAndDeathRecord() {
        var at = site(5480, -160, 6);
        var bitten = spawn(EntityType.PIGLIN, 5480, -160);
        var slain = spawn(EntityType.PIGLIN, 5478, -164);
        var zombie = spawn(EntityType.ZOMBIE, 5482, -160);
        var player = listener("piglin_slayer", 5478, -162);
        tick(1);
        // At one health the zombie's hit kills the piglin, which must be removed and replaced by a
        // zombified piglin at its position.
        bitten.setHealth(1);
        zombie.doHurtTarget(level(), bitten);
        assertTrue(bitten.isRemoved());
        near(ZombifiedPiglin.class, bitten.blockPosition());
        slain.hurtServer(level(), level().damageSources().playerAttack(player), 100);
        // A player killing the other piglin must mark its family-tree entry as deceased;
        // orElseThrow fails the test if it has no entry.
        assertTrue(FamilyTree.get(level()).getOrEmpty(slain.getUUID()).orElseThrow().isDeceased());
        clear(at, 8);
    }

    @Test
    void guardsDefendResidents() {
        var at = site(5500, -40, 6);
        var player = listener("piglin_bully", 5500, -37);
        var resident = spawn(EntityType.PIGLIN, 5500, -40);
        var guard = person(5503, -40, ProfessionsMCA.GUARD);
        tick(1);
        // One point of player damage to a resident piglin is enough to set the guard's attack
        // target to that player, with no tick in between.
        resident.hurtServer(level(), level().damageSources().playerAttack(player), 1);
        assertSame(player, guard.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElseThrow());
        clear(at, 6);
    }
}
