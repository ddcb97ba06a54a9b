package com.calnovel.mca.entity.ai.brain;

import com.calnovel.mca.entity.ai.ActivitiesMCA;
import com.calnovel.mca.entity.ai.Chore;
import com.calnovel.mca.entity.ai.Memories;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.entity.ai.MoveState;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;

/** The villager's own state beside the vanilla brain: orders, chore, mood and what it thinks of each player. */
public final class VillagerBrain {
    /**
     * setMoodValue clamps every set to these bounds.
     */
    public static final int MIN_MOOD = -15;
    public static final int MAX_MOOD = 15;

    private final Mob entity;
    private final Map<UUID, Memories> memories = new HashMap<>();
    private MoveState moveState = MoveState.MOVE;
    private Chore currentJob = Chore.NONE;
    private UUID jobAssigner;
    private int mood;

    public VillagerBrain(Mob entity) {
        this.entity = entity;
    }

    public MoveState getMoveState() {
        return moveState;
    }

    /** Stay puts the villager in place, follow makes it follow the player, move lets it go. */
    public void setMoveState(MoveState state, Player leader) {
        moveState = state;
        // An order to stay or follow drops a hangout or work order (a recurring hangout moves on).
        if (state != MoveState.MOVE && entity instanceof com.calnovel.mca.entity.VillagerEntityMCA villager) {
            com.calnovel.mca.server.VillagerHangouts.cancelOrder(villager);
        }
        // Both memories are erased first, so at most one of stay and follow is set.
        entity.getBrain().eraseMemory(MemoryModuleTypeMCA.STAYING);
        entity.getBrain().eraseMemory(MemoryModuleTypeMCA.PLAYER_FOLLOWING);
        if (state == MoveState.STAY) {
            entity.getBrain().setMemory(MemoryModuleTypeMCA.STAYING, true);
        } else if (state == MoveState.FOLLOW && leader != null) {
            entity.getBrain().setMemory(MemoryModuleTypeMCA.PLAYER_FOLLOWING, leader);
        }
    }

    public Chore getCurrentJob() {
        return currentJob;
    }

    public void assignJob(Chore job, Player assigner) {
        currentJob = job;
        // A null assigner leaves the job with no assigner.
        jobAssigner = assigner == null ? null : assigner.getUUID();
    }

    public Optional<UUID> getJobAssigner() {
        return Optional.ofNullable(jobAssigner);
    }

    public void abandonJob() {
        currentJob = Chore.NONE;
        jobAssigner = null;
    }

    public boolean isPanicking() {
        return entity.getBrain().isActive(Activity.PANIC);
    }

    /** A family grief or joy holds the mood at its bound while it lasts. */
    public int getMoodValue() {
        // Reads through the family lock, while setMoodValue still stores the raw mood.
        return entity instanceof com.calnovel.mca.entity.VillagerLike<?> person ? com.calnovel.mca.server.FamilyEmotions.lockedMood(person, mood) : mood;
    }

    public void setMoodValue(int value) {
        mood = Math.clamp(value, MIN_MOOD, MAX_MOOD);
    }

    public void modifyMoodValue(int delta) {
        // Adds to the stored mood, not the locked one from getMoodValue: 12 + 5 gives 15.
        setMoodValue(mood + delta);
    }

    public Memories getMemoriesForPlayer(Player player) {
        // The first lookup creates a 0-heart memory, so looking up a player adds them to the saved
        // map.
        return memories.computeIfAbsent(player.getUUID(), Memories::new);
    }

    /**
     * The live map: changes to it are written by the next save.
     */
    public Map<UUID, Memories> getMemories() {
        return memories;
    }

    /** A reward from a player's deed: a raider's disposition follows it, a friend is recorded. */
    public void rewardHearts(Player player, int hearts) {
        getMemoriesForPlayer(player).modHearts(hearts);
        // Hearts change either way, but only a server player affects the raider disposition.
        if (entity instanceof com.calnovel.mca.entity.VillagerEntityMCA villager && player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            com.calnovel.mca.server.RaiderSocial.onInteraction(villager, serverPlayer, hearts);
        }
    }

    /** Starts mourning. */
    public void setGrieving() {
        // Switches only when the brain allows the grieve activity at that moment.
        entity.getBrain().setActiveActivityIfPossible(ActivitiesMCA.GRIEVE);
    }

    /** Grief is over: remembered, so it does not start again at once. */
    public void justGrieved() {
        entity.getBrain().setMemory(MemoryModuleTypeMCA.LAST_GRIEVE, entity.level().getGameTime());
    }

    public void setArmorWear(boolean wear) {
        entity.getBrain().setMemory(MemoryModuleTypeMCA.WEARS_ARMOR, wear);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("moveState", moveState.name());
        tag.putString("job", currentJob.name());
        // No key is written when nobody assigned the job, and load turns its absence back into
        // null.
        if (jobAssigner != null) tag.putString("jobAssigner", jobAssigner.toString());
        tag.putInt("mood", mood);
        CompoundTag players = new CompoundTag();
        memories.forEach((id, m) -> players.put(id.toString(), m.save()));
        tag.put("memories", players);
        // Written only when the memory is present, so an unset armor choice stays unset after
        // load.
        entity.getBrain().getMemory(MemoryModuleTypeMCA.WEARS_ARMOR).ifPresent(wear -> tag.putBoolean("armor", wear));
        return tag;
    }

    public void load(CompoundTag tag) {
        // An unknown name throws instead of falling back to MOVE.
        moveState = MoveState.valueOf(tag.getStringOr("moveState", MoveState.MOVE.name()));
        if (moveState == MoveState.STAY) {
            entity.getBrain().setMemory(MemoryModuleTypeMCA.STAYING, true);
        } else if (moveState == MoveState.FOLLOW) {
            // The followed player is not saved; a reloaded follower stays where it is.
            moveState = MoveState.STAY;
            entity.getBrain().setMemory(MemoryModuleTypeMCA.STAYING, true);
        }
        currentJob = Chore.valueOf(tag.getStringOr("job", Chore.NONE.name()));
        jobAssigner = tag.getString("jobAssigner").map(UUID::fromString).orElse(null);
        mood = tag.getIntOr("mood", 0);
        CompoundTag players = tag.getCompoundOrEmpty("memories");
        // Entries are added to those already held; a key that is not a UUID throws.
        for (String key : players.keySet()) {
            UUID id = UUID.fromString(key);
            memories.put(id, Memories.load(id, players.getCompoundOrEmpty(key)));
        }
        tag.getBoolean("armor").ifPresent(this::setArmorWear);
    }
}
