package com.calnovel.mca.entity.ai.brain.tasks;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.google.common.collect.ImmutableMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.player.Player;

/**
 * A villager told to follow walks after its player, keeping within a few blocks, until told to
 * stay or move (which clears the followed player); then it stops where it is. A fight leads the
 * way while it lasts.
 */
public class FollowPlayerTask extends Behavior<VillagerEntityMCA> {
    public FollowPlayerTask() {
        // Memory requirements are checked only when the task starts, so canStillUse checks the
        // attack target again. After 1200 ticks the task stops and may start anew.
        super(ImmutableMap.of(MemoryModuleTypeMCA.PLAYER_FOLLOWING, MemoryStatus.VALUE_PRESENT,
                MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_ABSENT), 1200);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel world, VillagerEntityMCA villager) {
        return villager.getBrain().getMemory(MemoryModuleTypeMCA.PLAYER_FOLLOWING)
                .filter(player -> player.isAlive() && player.level() == world).isPresent();
    }

    @Override
    protected boolean canStillUse(ServerLevel world, VillagerEntityMCA villager, long time) {
        // A target appearing mid-follow ends the task, so the fight tasks take over the walk
        // target.
        return !villager.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET) && checkExtraStartConditions(world, villager);
    }

    @Override
    protected void tick(ServerLevel world, VillagerEntityMCA villager, long time) {
        // orElseThrow cannot fail here, as canStillUse confirmed the memory just before this tick.
        Player player = villager.getBrain().getMemory(MemoryModuleTypeMCA.PLAYER_FOLLOWING).orElseThrow();
        villager.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(player, true));
        // Closer than 3 blocks it waits; farther it walks up to 2 blocks of the player.
        if (villager.distanceToSqr(player) > 9) {
            villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(new EntityTracker(player, false), 0.6f, 2));
        }
    }

    @Override
    protected void stop(ServerLevel world, VillagerEntityMCA villager, long time) {
        // Only a lifted order stops the villager where it is; on a timeout or a fight the walk
        // target is left in place.
        if (!villager.getBrain().hasMemoryValue(MemoryModuleTypeMCA.PLAYER_FOLLOWING)) {
            villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            villager.getNavigation().stop();
        }
    }
}
