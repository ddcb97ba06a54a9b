/*
 * Checks that a child hit by a zombie calls for help and runs to its mother. The player is sent
 * only the mother variant of the call, since no father exists. An orphan hit the same way gets no
 * run target at the flee speed.
 */
package com.calnovel.mca.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Test;

class ChildSafetyTest {
    @Test
    void aChildAttackedCallsItsMotherAndRunsToHerWhileAnOrphanHasNobodyToCall() {
        BlockPos at = Kin.plot();
        ServerPlayer player = Kin.player("Guardian", at);
        VillagerEntityMCA mother = Kin.person(at.offset(-8, 0, 0)), child = Kin.child(at.offset(2, 0, 0), mother);
        VillagerEntityMCA orphan = Kin.child(at.offset(2, 0, 4));
        Zombie zombie = EntityType.ZOMBIE.spawn(Kin.L, at.offset(6, 0, 2), EntitySpawnReason.COMMAND);
        // With its AI off the zombie stays put, so the children react only to the single 1-point
        // hits.
        zombie.setNoAi(true);
        child.hurtServer(Kin.L, Kin.L.damageSources().mobAttack(zombie), 1);
        orphan.hurtServer(Kin.L, Kin.L.damageSources().mobAttack(zombie), 1);
        TestServer.tick(20);
        assertTrue(Kin.told(player, "mca.child.help.mother"));
        // Only a mother exists, so neither the father nor the both-parents message may be sent.
        assertFalse(Kin.told(player, "mca.child.help.father") || Kin.told(player, "mca.child.help.parents"));
        // The child's walk target must be the block its mother stands on.
        assertTrue(child.getBrain().getMemory(MemoryModuleType.WALK_TARGET)
                .filter(t -> t.getTarget().currentBlockPosition().equals(mother.blockPosition())).isPresent());
        // 0.8 is the speed the test expects for running to a parent, and the orphan must have no
        // walk target at that speed.
        assertFalse(orphan.getBrain().getMemory(MemoryModuleType.WALK_TARGET).filter(t -> t.getSpeedModifier() == 0.8f).isPresent());
    }
}
