/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.behavior;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public abstract class Behavior<E extends LivingEntity> implements BehaviorControl<E> {
    protected final Map<MemoryModuleType<?>, MemoryStatus> entryCondition;
    private Status status = Status.STOPPED;
    private long endTimestamp;
    private final int minDuration;
    private final int maxDuration;

    public Behavior(Map<MemoryModuleType<?>, MemoryStatus> entryCondition) {
        this(entryCondition, 60);
    }

    public Behavior(Map<MemoryModuleType<?>, MemoryStatus> entryCondition, int duration) {
        this(entryCondition, duration, duration);
    }

    public Behavior(Map<MemoryModuleType<?>, MemoryStatus> entryCondition, int minDuration, int maxDuration) {
        this.entryCondition = entryCondition;
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public final boolean tryStart(ServerLevel level, E entity, long time) {
        if (hasRequiredMemories(entity) && checkExtraStartConditions(level, entity)) {
            status = Status.RUNNING;
            int duration = minDuration + level.getRandom().nextInt(maxDuration + 1 - minDuration);
            endTimestamp = time + duration;
            start(level, entity, time);
            return true;
        }
        return false;
    }

    protected void start(ServerLevel level, E entity, long time) {
    }

    @Override
    public final void tickOrStop(ServerLevel level, E entity, long time) {
        if (!timedOut(time) && canStillUse(level, entity, time)) {
            tick(level, entity, time);
        } else {
            doStop(level, entity, time);
        }
    }

    protected void tick(ServerLevel level, E entity, long time) {
    }

    @Override
    public final void doStop(ServerLevel level, E entity, long time) {
        status = Status.STOPPED;
        stop(level, entity, time);
    }

    protected void stop(ServerLevel level, E entity, long time) {
    }

    protected boolean canStillUse(ServerLevel level, E entity, long time) {
        return false;
    }

    protected boolean timedOut(long time) {
        return time > endTimestamp;
    }

    protected boolean checkExtraStartConditions(ServerLevel level, E entity) {
        return true;
    }

    protected boolean hasRequiredMemories(E entity) {
        for (Map.Entry<MemoryModuleType<?>, MemoryStatus> e : entryCondition.entrySet()) {
            if (!entity.getBrain().checkMemory(e.getKey(), e.getValue())) {
                return false;
            }
        }
        return true;
    }

    public enum Status {
        STOPPED, RUNNING
    }
}
