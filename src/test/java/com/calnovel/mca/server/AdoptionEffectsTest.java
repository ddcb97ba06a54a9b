package com.calnovel.mca.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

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
        father.hurtServer(Kin.L, Kin.L.damageSources().playerAttack(credited), 1);
        father.hurtServer(Kin.L, Kin.L.damageSources().fall(), 1000);
        assertFalse(AdoptionEffects.canAdopt(child, killer));
        assertFalse(AdoptionEffects.canAdopt(child, credited));
        assertTrue(AdoptionEffects.canAdopt(child, bystander));
    }
}
