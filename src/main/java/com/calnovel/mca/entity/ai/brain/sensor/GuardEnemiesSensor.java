package com.calnovel.mca.entity.ai.brain.sensor;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.GuardPerception;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.server.GolemAllies;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.NearestVisibleLivingEntities;
import net.minecraft.world.entity.ai.sensing.Sensor;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;

/**
 * Gives a guard the nearest visible enemy it can locate (NEAREST_GUARD_ENEMY), within 16 blocks;
 * for villagers who are not guards the memory stays empty.
 */
public class GuardEnemiesSensor extends Sensor<VillagerEntityMCA> {
    private static final double RANGE = 16.0;

    @Override
    public Set<MemoryModuleType<?>> requires() {
        return Set.of(MemoryModuleTypeMCA.NEAREST_GUARD_ENEMY, MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES);
    }

    @Override
    protected void doTick(ServerLevel world, VillagerEntityMCA guard) {
        if (!guard.isGuard()) {
            // Cleared rather than left alone, so a villager that stops being a guard keeps no
            // stale enemy.
            guard.getBrain().eraseMemory(MemoryModuleTypeMCA.NEAREST_GUARD_ENEMY);
            return;
        }
        // The distance check (16 blocks, 256 squared) runs before the enemy rules, perception and
        // canAttack. When nothing matches, the empty result clears the memory.
        guard.getBrain().setMemory(MemoryModuleTypeMCA.NEAREST_GUARD_ENEMY, guard.getBrain()
                .getMemoryInternal(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES)
                .orElse(NearestVisibleLivingEntities.empty())
                .findClosest(target -> guard.distanceToSqr(target) <= RANGE * RANGE && isGuardEnemy(target, guard)
                        && GuardPerception.canLocate(guard, target) && guard.canAttack(target)));
    }

    /**
     * An enemy of the guard (a villager guard or a piglin): a hostile villager, a raider, a monster
     * (creepers are left alone, neutral monsters only while angry), or any mob going after the guard
     * or a peaceful villager. Players never count here. A hostile (raider) guard spares raiders and
     * hostile villagers.
     */
    public static boolean isGuardEnemy(LivingEntity target, LivingEntity guard) {
        if (target == null || target == guard || !target.isAlive() || target instanceof Player) {
            return false;
        }
        // A golem is a villager guard's enemy only by the golem rules (raider, hostile, war foe).
        if (target instanceof IronGolem golem && guard instanceof VillagerEntityMCA person) {
            return GolemAllies.enemyOfGuard(golem, person);
        }
        boolean raiderGuard = guard instanceof VillagerEntityMCA person && person.isHostile();
        // Every villager of this mod is decided here and by no rule below: only a hostile one
        // counts, and never for a raider guard.
        if (target instanceof VillagerEntityMCA person) {
            return !raiderGuard && person.isHostile();
        }
        if (target instanceof Raider) {
            return !raiderGuard;
        }
        // This comes before the creeper and neutral checks, so a creeper or a calm neutral mob
        // that targets the guard or a peaceful villager still counts. Vanilla villagers count as
        // peaceful; hostile villagers of this mod do not.
        if (target instanceof Mob mob && mob.getTarget() != null
                && (mob.getTarget() == guard || mob.getTarget() instanceof Villager villager
                && !(villager instanceof VillagerEntityMCA person && person.isHostile()))) {
            return true;
        }
        if (target instanceof Creeper) {
            return false;
        }
        // A neutral mob that is not angry is spared unless the check above caught it.
        if (target instanceof NeutralMob neutral) {
            return neutral.isAngry();
        }
        return target instanceof Enemy;
    }
}
