package com.calnovel.mca.entity.ai.brain;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.CivilianThreats;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.server.world.data.Village;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.NearestVisibleLivingEntities;
import net.minecraft.world.entity.player.Player;

/** The villager brain's shared rules: danger, movement orders and pursuit limits. */
public final class VillagerTasksMCA {
    /** A villager hurt within this many ticks by an attacker still close counts as in danger. */
    private static final int RECENT_HURT_TICKS = 200;
    /** An attacker still within this many blocks keeps the danger up. */
    private static final double HURT_RANGE = 16.0;
    /** A following villager defends the player within this many blocks of the player. */
    private static final double FOLLOW_DEFENSE_RANGE = 16.0;
    /** A staying villager with no village defends this far around itself. */
    private static final double STAY_DEFENSE_RANGE = 8.0;

    private VillagerTasksMCA() {
    }

    /**
     * In danger when a living entity it sees threatens it as a civilian, or when a living attacker
     * that hurt it in the last 200 ticks is still within 16 blocks.
     */
    public static boolean isInDanger(VillagerEntityMCA villager) {
        LivingEntity attacker = villager.getLastHurtByMob();
        if (attacker != null && attacker.isAlive() && attacker.level() == villager.level()
                && villager.tickCount - villager.getLastHurtByMobTimestamp() <= RECENT_HURT_TICKS
                && villager.distanceToSqr(attacker) < HURT_RANGE * HURT_RANGE) {
            return true;
        }
        return villager.getBrain().getMemoryInternal(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES)
                .orElse(NearestVisibleLivingEntities.empty())
                .contains(target -> CivilianThreats.threatens(villager, target));
    }

    /** A player ordered the villager to stay or to follow. */
    public static boolean hasMovementOrder(VillagerEntityMCA villager) {
        return villager.getVillagerBrain().getMoveState() != MoveState.MOVE
                || villager.getBrain().hasMemoryValue(MemoryModuleTypeMCA.STAYING)
                || villager.getBrain().hasMemoryValue(MemoryModuleTypeMCA.PLAYER_FOLLOWING);
    }

    /**
     * Whether a villager under a movement order may still go after the target: a following
     * villager defends within 16 blocks of its player; a staying one defends its home village
     * while it stands in it, or 8 blocks around itself without one. Without an order it may always.
     */
    public static boolean canPursueFromVillage(VillagerEntityMCA villager, LivingEntity target) {
        if (target == null || !target.isAlive() || target.level() != villager.level()) {
            return false;
        }
        if (!hasMovementOrder(villager)) {
            return true;
        }
        Optional<Player> leader = villager.getBrain().getMemoryInternal(MemoryModuleTypeMCA.PLAYER_FOLLOWING);
        if (leader.isPresent()) {
            return leader.get().level() == target.level() && leader.get().distanceToSqr(target) <= FOLLOW_DEFENSE_RANGE * FOLLOW_DEFENSE_RANGE;
        }
        Optional<Village> home = villager.getResidency().getHomeVillage();
        if (home.isPresent() && home.get().isWithinBorder(villager)) {
            return home.get().isWithinBorder(target);
        }
        return villager.distanceToSqr(target) <= STAY_DEFENSE_RANGE * STAY_DEFENSE_RANGE;
    }
}
