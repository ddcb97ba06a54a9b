/*
 * A miner hit by a player triggers a response from the village guard and golem only if the miner
 * dislikes that player. The first hit, at default hearts, leaves the guard with no attack target
 * and the golem with no target. After hearts drop to -20, a second hit makes the player the
 * guard's attack-target memory and the golem's target.
 */
package com.calnovel.mca.server;

import static com.calnovel.mca.server.WarSetup.*;
import static org.junit.jupiter.api.Assertions.*;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.world.data.Village;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.golem.IronGolem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A villager hit by a player it dislikes calls the village's guards and golems on them (x 3900, z 60). */
class VillageHelpTest {
    @AfterEach
    void clear() {
        WarSetup.clear();
    }

    @Test
    void aHitFromADislikedPlayerSendsGuardsAndGolemsAtThem() {
        BlockPos at = at(3900, 60);
        Village village = village(at);
        VillagerEntityMCA miner = person(at.offset(0, 0, 2), ProfessionsMCA.MINER, village), guard = person(at.offset(6, 0, 2), ProfessionsMCA.GUARD, village);
        IronGolem golem = spawn(EntityType.IRON_GOLEM, at.offset(-8, 0, 2));
        ServerPlayer player = player("war_bully", at.offset(0, 0, 4));
        // A player the miner does not dislike may hit it unanswered.
        miner.hurtServer(L, L.damageSources().playerAttack(player), 1f);
        assertFalse(guard.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET));
        assertNull(golem.getTarget());
        miner.getVillagerBrain().getMemoriesForPlayer(player).setHearts(-20);
        // Resetting the invulnerability timer lets the second hit land in full, instead of being
        // cut short by the window the first hit opened.
        miner.invulnerableTime = 0;
        miner.hurtServer(L, L.damageSources().playerAttack(player), 1f);
        assertSame(player, guard.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElseThrow());
        assertSame(player, golem.getTarget());
    }
}
