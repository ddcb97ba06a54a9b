package com.calnovel.mca.entity.ai.brain.tasks.chore;

import com.calnovel.mca.entity.VillagerEntityMCA;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A chore a player assigned (or a profession's work): it keeps the villager it runs on, and ends
 * the job when the assigning player is gone.
 */
public abstract class AbstractChoreTask extends Behavior<VillagerEntityMCA> {
    /** Chores run long; they end through canStillUse rather than by time. */
    private static final int MAX_DURATION = 1200;

    /**
     * The villager this task last ran on. It is null until the first start, and getAssigningPlayer
     * treats null as having no player.
     */
    protected VillagerEntityMCA villager;

    protected AbstractChoreTask(Map<MemoryModuleType<?>, MemoryStatus> required) {
        // The time limit is long, so a chore is expected to end through canStillUse rather than by
        // timing out.
        super(required, MAX_DURATION);
    }

    @Override
    protected void start(ServerLevel world, VillagerEntityMCA villager, long time) {
        this.villager = villager;
    }

    /** A chore without its player (logged out or in another level) is dropped. */
    @Override
    protected void tick(ServerLevel world, VillagerEntityMCA villager, long time) {
        // Stored again on each tick so that getAssigningPlayer looks at the villager being ticked.
        this.villager = villager;
        // Only a job with an assigner can be dropped here. A job with no assigner is never
        // abandoned by this check.
        if (villager.getVillagerBrain().getJobAssigner().isPresent() && getAssigningPlayer().isEmpty()) {
            villager.getVillagerBrain().abandonJob();
            clearChoreItem(villager);
        }
    }

    /** Empties the dominant hand, where the chore's tool was put (the tool stays in the inventory). */
    protected void clearChoreItem(VillagerEntityMCA villager) {
        villager.setItemInHand(villager.getDominantHand(), ItemStack.EMPTY);
    }

    /** Ends the job and tells the assigning player why (a translation key). */
    protected void abandonJobWithMessage(String message) {
        // The player is looked up before abandonJob, because the lookup goes through the job's
        // assigner.
        getAssigningPlayer().ifPresent(player -> villager.sendChatMessage(player, message));
        villager.getVillagerBrain().abandonJob();
    }

    /** The player who gave the chore, while in the villager's level. */
    protected Optional<Player> getAssigningPlayer() {
        // On a client level there is no server-side entity lookup, so no player is found.
        if (villager == null || !(villager.level() instanceof ServerLevel world)) {
            return Optional.empty();
        }
        Optional<UUID> assigner = villager.getVillagerBrain().getJobAssigner();
        // An entity with that UUID that is not a player, or no entity at all, gives empty.
        return assigner.map(world::getEntity).filter(Player.class::isInstance).map(Player.class::cast);
    }
}
