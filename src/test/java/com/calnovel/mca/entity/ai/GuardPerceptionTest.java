/*
 * Tests how guards see. A guard must pick up a still zombie as NEAREST_GUARD_ENEMY, then drop it
 * once blinded. GuardPerception.canLocate must find a visible player but not an invisible one. The
 * zombie has no AI, so only the guard's perception changes between the checks.
 */
package com.calnovel.mca.entity.ai;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnovel.mca.TestServer;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.registry.ProfessionsMCA;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class GuardPerceptionTest {
    @Test
    void aBlindGuardLosesItsEnemyAndNoGuardFindsAnInvisiblePlayer() {
        BlockPos center = BrainKit.area();
        VillagerEntityMCA guard = BrainKit.person(center, ProfessionsMCA.GUARD);
        Zombie zombie = BrainKit.mob(EntityType.ZOMBIE, center.offset(6, 0, 0), true);
        // Reads the guard-enemy memory, or null when it is empty.
        Supplier<LivingEntity> enemy = () -> guard.getBrain().getMemory(MemoryModuleTypeMCA.NEAREST_GUARD_ENEMY).orElse(null);
        assertTrue(BrainKit.tickUntil(() -> enemy.get() == zombie, 25));
        guard.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200));
        // Blindness must clear the memory within 25 ticks while the zombie stays in place.
        assertTrue(BrainKit.tickUntil(() -> enemy.get() == null, 25));
        zombie.discard();
        ServerPlayer player = TestServer.join("brainInvisible", Vec3.atBottomCenterOf(center.offset(0, 0, 3)));
        // The guard's blindness is removed first, so only the player's invisibility decides the
        // last check.
        guard.removeAllEffects();
        assertTrue(GuardPerception.canLocate(guard, player));
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 200));
        assertFalse(GuardPerception.canLocate(guard, player));
    }
}
