/*
 * Closes the doors the villager has remembered. The villager's current path tells the shared
 * SmarterOpenDoorsTask.closeDoors helper which two nodes the villager is moving between, and null
 * stands in for both when it is not walking.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.google.common.collect.ImmutableMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.level.pathfinder.Path;

public class CloseRememberedDoorsTask extends Behavior<VillagerEntityMCA> {

    public CloseRememberedDoorsTask() {
        // Runs only when DOORS_TO_CLOSE holds a value; PATH only needs to be registered, because a
        // missing path is handled by passing null nodes.
        super(ImmutableMap.of(MemoryModuleType.DOORS_TO_CLOSE, MemoryStatus.VALUE_PRESENT, MemoryModuleType.PATH, MemoryStatus.REGISTERED));
    }

    @Override
    protected void start(ServerLevel world, VillagerEntityMCA villager, long time) {
        tickDoors(world, villager);
    }

    /**
     * Static, so it can be called without an instance of this behaviour; a finished path counts as
     * not walking.
     */
    public static void tickDoors(ServerLevel world, VillagerEntityMCA villager) {
        Path path = villager.getNavigation().getPath();
        boolean walking = path != null && !path.isDone();
        SmarterOpenDoorsTask.closeDoors(world, villager, walking ? path.getPreviousNode() : null, walking ? path.getNextNode() : null);
    }

}
