/*
 * Checks that AdoptionEffects.canAdopt turns away any player blamed for a parent's death. Blame
 * can come from the killing blow, from an earlier hit credited when the parent later dies of a
 * fall, or from a kill by an animal the player owns. A player with no part in the death may still
 * adopt the orphan.
 */
package com.calnovel.mca.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.equine.Horse;

import org.junit.jupiter.api.Test;

class AdoptionEffectsTest {
    @Test
    void aPlayerWhoKilledAParentMayNotAdoptTheOrphanEvenByKillCredit() {
        BlockPos at = Kin.plot();
        ServerPlayer killer = Kin.player("Killer", at), bystander = Kin.player("Bystander", at.offset(0, 0, 3));
        ServerPlayer credited = Kin.player("Credited", at.offset(0, 0, -3));
        VillagerEntityMCA mother = Kin.person(at.offset(2, 0, 0)), father = Kin.person(at.offset(4, 0, 0));
        VillagerEntityMCA child = Kin.child(at.offset(3, 0, 2), mother, father);
        mother.hurtServer(Kin.L, Kin.L.damageSources().playerAttack(killer), 1000);
        // The father first takes a 1-point hit from a player and then dies of fall damage, so the
        // test expects that earlier hit to carry the kill credit.
        father.hurtServer(Kin.L, Kin.L.damageSources().playerAttack(credited), 1);
        father.hurtServer(Kin.L, Kin.L.damageSources().fall(), 1000);
        assertFalse(AdoptionEffects.canAdopt(child, killer));
        assertFalse(AdoptionEffects.canAdopt(child, credited));
        // The bystander hurt no one, so the same child stays open to adoption for them.
        assertTrue(AdoptionEffects.canAdopt(child, bystander));

        // A kill by an owned animal counts against its owner.
        ServerPlayer rider = Kin.player("Rider", at.offset(-3, 0, 0));
        // The horse is given to the rider and then kills the widow, so the widow's death is blamed
        // on the rider as owner.
        Horse horse = EntityType.HORSE.spawn(Kin.L, at.offset(-2, 0, 2), EntitySpawnReason.COMMAND);
        horse.setOwner(rider);
        VillagerEntityMCA widow = Kin.person(at.offset(-4, 0, 2)), son = Kin.child(at.offset(-5, 0, 2), widow);
        widow.hurtServer(Kin.L, Kin.L.damageSources().mobAttack(horse), 1000);
        // The horse is removed before the check, so the rider is refused only if the owner's blame
        // does not depend on the horse still being in the world.
        horse.discard();
        assertFalse(AdoptionEffects.canAdopt(son, rider));
        assertTrue(AdoptionEffects.canAdopt(son, bystander));
    }
}
