/*
 * Checks creature behaviour on live entities at fixed coordinates. A skeleton refuses a pillager
 * villager as a target, and a guard and a vex refuse kin of an outlaw or raider. A slime with no
 * AI still hurts a villager, and a drowned targets non-raider villagers and throws tridents aimed
 * for water. In Peaceful, piglins can still be summoned but zombies cannot. The first four tests
 * call clear on the site they set up, and the last discards its piglins directly.
 */
package com.calnovel.mca.hooks;

import static com.calnovel.mca.server.Creatures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.ai.UnderwaterAim;
import com.calnovel.mca.registry.ProfessionsMCA;

import net.minecraft.util.Util;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The creature mixins: target refusal, slimes, drowned and Peaceful summons (selector names: GameHostJobsTest). */
class CreatureMixinsTest {
    @Test
    void raiderVillagersRefused() {
        var at = site(5985, -150, 4);
        var raider = person(5985, -150, ProfessionsMCA.PILLAGER);
        var skeleton = spawn(EntityType.SKELETON, 5987, -150);
        // The refusal is checked three ways: setTarget leaves the target null, canAttack is false,
        // and an ATTACK_TARGET memory set directly is gone after one tick.
        skeleton.setTarget(raider);
        assertNull(skeleton.getTarget());
        assertFalse(skeleton.canAttack(raider));
        skeleton.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, raider);
        tick(1);
        assertTrue(skeleton.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).isEmpty());
        clear(at, 4);
    }

    @Test
    void kinOfOutlawsAndRaidersRefused() {
        var at = site(5985, 220, 6);
        var guard = person(5985, 220, ProfessionsMCA.GUARD);
        var outlaw = person(5987, 220, ProfessionsMCA.OUTLAW);
        // The guard's family entry is fetched before the guard is named as the outlaw's parent,
        // with the nil UUID as the second parent.
        guard.getRelationships().getFamilyEntry();
        outlaw.getRelationships().getFamilyEntry().setParents(guard.getUUID(), Util.NIL_UUID);
        guard.setTarget(outlaw);
        assertNull(guard.getTarget());
        assertFalse(guard.canAttack(outlaw));
        var raider = person(5983, 220, ProfessionsMCA.PILLAGER);
        var kid = person(5982, 222, null);
        raider.getRelationships().getFamilyEntry();
        kid.getRelationships().getFamilyEntry().setParents(raider.getUUID(), Util.NIL_UUID);
        var vex = spawn(EntityType.VEX, 5984, 222);
        // The vex's owner is the raider and the kid is the raider's child, so this checks that a
        // summoned creature refuses its own owner's kin.
        vex.setOwner(raider);
        vex.setTarget(kid);
        assertNull(vex.getTarget());
        clear(at, 6);
    }

    @Test
    void slimesHurtVillagers() {
        var at = site(5990, -50, 3);
        var person = person(5990, -50, null);
        var slime = spawn(EntityType.SLIME, 5990, -50);
        // Size 2 and no AI: any damage after the two ticks comes from the slime standing on the
        // villager's spot, not from any movement of its own.
        slime.setSize(2, true);
        slime.setNoAi(true);
        tick(2);
        assertTrue(person.getHealth() < person.getMaxHealth());
        clear(at, 3);
    }

    @Test
    void drownedHuntVillagers() {
        var at = site(5990, 50, 10);
        var person = person(5990, 50, null);
        // The drowned stands eight blocks from the villager along z.
        var drowned = spawn(EntityType.DROWNED, 5990, 58);
        assertTrue(drowned.okTarget(person));
        // A pillager villager spawned two blocks away is not a valid target, while the plain
        // villager is.
        assertFalse(drowned.okTarget(person(5992, 50, ProfessionsMCA.PILLAGER)));
        person.setSwimming(true);
        for (int i = 0; i < 8; i++) drowned.performRangedAttack(person, 1);
        var thrown = level().getEntitiesOfClass(ThrownTrident.class, new AABB(drowned.blockPosition()).inflate(3));
        // No tick runs between the throws and the count, so all eight tridents are still within
        // three blocks of the drowned's block.
        assertEquals(8, thrown.size());
        // Aimed for water drag: on average the shots leave at the aim's slope.
        var aim = UnderwaterAim.direction(thrown.getFirst().position(), person, 1.6, 0.99).normalize();
        // Only the mean of the normalised vertical velocity components is compared with the aim's
        // slope, within 0.03, because single shots spread.
        assertEquals(aim.y, thrown.stream().mapToDouble(t -> t.getDeltaMovement().normalize().y).average().orElseThrow(), 0.03);
        clear(at, 10);
    }

    @Test
    void summonPiglinsInPeaceful() {
        var server = TestServer.SERVER;
        var before = server.getWorldData().getDifficulty();
        server.getWorldData().setDifficulty(Difficulty.PEACEFUL);
        try {
            // The command returns 1 for the piglin and 0 for the zombie, so in Peaceful only the
            // zombie summon is refused.
            assertEquals(1, server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/summon minecraft:piglin 5995 64 150"));
            assertEquals(0, server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/summon minecraft:zombie 5995 64 150"));
        } finally {
            // The previous difficulty is restored in finally, so a failed assertion does not leave
            // the server in Peaceful.
            server.getWorldData().setDifficulty(before);
        }
        // The summoned piglin is found in a small box around the summon point and removed.
        level().getEntitiesOfClass(Piglin.class, new AABB(5994, 63, 149, 5997, 66, 152)).forEach(Piglin::discard);
    }
}
