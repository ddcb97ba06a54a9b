/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.sensing.Sensor;
import net.minecraft.world.entity.ai.sensing.SensorType;
import net.minecraft.world.entity.schedule.Activity;

/** Memories (with expiry), sensors, and behaviours grouped by activity. */
public class Brain<E extends LivingEntity> {
    /**
     * Keeps memories, expiry counters, sensors and behaviours per activity; each tick counts
     * expiries down, runs the sensors, starts stopped behaviours of active activities, ticks the
     * running ones and then steers a mob toward its walk and look targets.
     */
    private final Map<MemoryModuleType<?>, Optional<Object>> memories = new LinkedHashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiries = new HashMap<>();
    private final Map<SensorType<?>, Sensor<? super E>> sensors = new LinkedHashMap<>();
    private final Map<Activity, List<BehaviorControl<? super E>>> behaviours = new LinkedHashMap<>();
    private final Set<Activity> coreActivities = new LinkedHashSet<>();
    private final Set<Activity> activeActivities = new LinkedHashSet<>();
    private Activity defaultActivity = Activity.IDLE;

    public Brain() {
    }

    @SuppressWarnings("unchecked")
    public Brain(java.util.Collection<? extends MemoryModuleType<?>> memoryTypes, java.util.Collection<? extends SensorType<? extends Sensor<? super E>>> sensorTypes) {
        memoryTypes.forEach(type -> memories.put(type, Optional.empty()));
        for (SensorType<? extends Sensor<? super E>> type : sensorTypes) {
            Sensor<? super E> sensor = type.create();
            sensors.put(type, sensor);
            sensor.requires().forEach(type2 -> memories.putIfAbsent(type2, Optional.empty()));
        }
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return checkMemory(type, MemoryStatus.VALUE_PRESENT);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        // In this stub an unregistered memory reads as empty, whereas Minecraft throws an
        // IllegalStateException.
        Optional<Object> value = memories.get(type);
        return value == null ? Optional.empty() : (Optional<U>) value;
    }

    public <U> Optional<U> getMemoryInternal(MemoryModuleType<U> type) {
        return getMemory(type);
    }

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        setMemory(type, Optional.ofNullable(value));
    }

    public <U> void setMemory(MemoryModuleType<U> type, Optional<? extends U> value) {
        // This stub stores a memory of any type, registered or not; Minecraft ignores a set on an
        // unregistered memory.
        memories.put(type, value.map(v -> (Object) v).filter(v -> !(v instanceof java.util.Collection<?> c && c.isEmpty())));
        expiries.remove(type);
    }

    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ticks) {
        setMemory(type, value);
        expiries.put(type, ticks);
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        if (memories.containsKey(type)) {
            memories.put(type, Optional.empty());
        }
        expiries.remove(type);
    }

    public boolean isMemoryValue(MemoryModuleType<?> type, Object value) {
        return getMemory(type).filter(value::equals).isPresent();
    }

    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        Optional<Object> value = memories.get(type);
        return switch (status) {
            case VALUE_PRESENT -> value != null && value.isPresent();
            case VALUE_ABSENT -> value == null || value.isEmpty();
            // In this stub every memory counts as registered and an unregistered one counts as
            // absent; Minecraft answers false for any status of an unregistered memory.
            case REGISTERED -> true;
        };
    }

    public void setCoreActivities(Set<Activity> activities) {
        coreActivities.clear();
        coreActivities.addAll(activities);
    }

    public void setDefaultActivity(Activity activity) {
        defaultActivity = activity;
    }

    public void useDefaultActivity() {
        setActiveActivity(defaultActivity);
    }

    public void addActivity(Activity activity, List<? extends Pair<Integer, ? extends BehaviorControl<? super E>>> tasks) {
        List<BehaviorControl<? super E>> list = behaviours.computeIfAbsent(activity, a -> new ArrayList<>());
        tasks.stream().sorted(java.util.Comparator.comparingInt(Pair::getFirst)).forEach(p -> list.add(p.getSecond()));
    }

    /**
     * This stub ignores the priority argument; Minecraft numbers the tasks upward from it.
     */
    public void addActivity(Activity activity, int priority, List<? extends BehaviorControl<? super E>> tasks) {
        behaviours.computeIfAbsent(activity, a -> new ArrayList<>()).addAll(tasks);
    }

    public boolean isActive(Activity activity) {
        return activeActivities.contains(activity);
    }

    public Optional<Activity> getActiveNonCoreActivity() {
        return activeActivities.stream().filter(a -> !coreActivities.contains(a)).findFirst();
    }

    public void setActiveActivityIfPossible(Activity activity) {
        if (behaviours.containsKey(activity)) {
            setActiveActivity(activity);
        } else {
            useDefaultActivity();
        }
    }

    private void setActiveActivity(Activity activity) {
        if (!activeActivities.contains(activity) || activeActivities.size() != coreActivities.size() + 1) {
            activeActivities.clear();
            activeActivities.addAll(coreActivities);
            activeActivities.add(activity);
        }
    }

    /** The villager schedule: idle, work from 2000, meet from 9000, idle from 11000, rest from 12000. */
    public void updateActivityFromSchedule(long dayTime, long gameTime) {
        long time = dayTime % 24000L;
        setActiveActivityIfPossible(time < 2000 ? Activity.IDLE : time < 9000 ? Activity.WORK : time < 11000 ? Activity.MEET : time < 12000 ? Activity.IDLE : Activity.REST);
    }

    /** The activity the environment gives for this time and place (the villager schedule). */
    public void updateActivityFromSchedule(net.minecraft.world.attribute.EnvironmentAttributeSystem attributes, long gameTime, net.minecraft.world.phys.Vec3 pos) {
        setActiveActivityIfPossible(attributes.getValue(net.minecraft.world.attribute.EnvironmentAttributes.VILLAGER_ACTIVITY, pos));
    }

    public void setActiveActivityToFirstValid(List<Activity> activities) {
        for (Activity activity : activities) {
            if (behaviours.containsKey(activity)) {
                setActiveActivity(activity);
                return;
            }
        }
    }

    public List<BehaviorControl<? super E>> getRunningBehaviors() {
        List<BehaviorControl<? super E>> out = new ArrayList<>();
        behaviours.values().forEach(list -> list.stream().filter(b -> b.getStatus() == Behavior.Status.RUNNING).forEach(out::add));
        return out;
    }

    @SuppressWarnings("unchecked")
    public void tick(ServerLevel level, E entity) {
        expiries.replaceAll((type, left) -> left - 1);
        expiries.entrySet().removeIf(e -> {
            if (e.getValue() <= 0) {
                memories.put(e.getKey(), Optional.empty());
                return true;
            }
            return false;
        });
        sensors.values().forEach(sensor -> ((Sensor<E>) sensor).tick(level, entity));
        long time = level.getGameTime();
        for (Map.Entry<Activity, List<BehaviorControl<? super E>>> e : behaviours.entrySet()) {
            if (!activeActivities.contains(e.getKey())) {
                continue;
            }
            for (BehaviorControl<? super E> behaviour : e.getValue()) {
                BehaviorControl<E> b = (BehaviorControl<E>) behaviour;
                if (b.getStatus() == Behavior.Status.STOPPED) {
                    b.tryStart(level, entity, time);
                }
            }
        }
        for (BehaviorControl<? super E> behaviour : getRunningBehaviors()) {
            ((BehaviorControl<E>) behaviour).tickOrStop(level, entity, time);
        }
        // In this stub the brain itself does the walking and looking, whereas in Minecraft
        // behaviours read the walk and look target memories.
        if (entity instanceof net.minecraft.world.entity.Mob mob) {
            followWalkAndLookTargets(mob, time);
        }
    }

    /**
     * The brain's movement sink: the mob looks at its look target and walks to its walk target;
     * once within the target's close-enough distance the walk target is done and erased. A target
     * the path cannot reach is noted (CANT_REACH_WALK_TARGET_SINCE); the path is kept in PATH.
     */
    private void followWalkAndLookTargets(net.minecraft.world.entity.Mob mob, long time) {
        getMemory(MemoryModuleType.LOOK_TARGET).ifPresent(look -> mob.getLookControl().setLookAt(look.currentPosition()));
        Optional<net.minecraft.world.entity.ai.memory.WalkTarget> walk = getMemory(MemoryModuleType.WALK_TARGET);
        if (walk.isEmpty()) {
            return;
        }
        net.minecraft.core.BlockPos goal = walk.get().getTarget().currentBlockPosition();
        int close = walk.get().getCloseEnoughDist();
        if (mob.blockPosition().distManhattan(goal) <= close || mob.position().distanceToSqr(walk.get().getTarget().currentPosition()) <= Math.max(close * close, 0.36)) {
            eraseMemory(MemoryModuleType.WALK_TARGET);
            eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
            mob.getNavigation().stop();
            eraseMemory(MemoryModuleType.PATH);
            return;
        }
        net.minecraft.world.level.pathfinder.Path path = mob.getNavigation().getPath();
        if (path == null || path.isDone() || !goal.equals(path.getTarget())) {
            path = mob.getNavigation().createPath(goal, close);
            mob.getNavigation().moveTo(path, walk.get().getSpeedModifier());
        } else {
            mob.getNavigation().setSpeedModifier(walk.get().getSpeedModifier());
        }
        if (path != null) {
            setMemory(MemoryModuleType.PATH, path);
            if (path.canReach()) {
                eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
            } else if (!hasMemoryValue(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE)) {
                setMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE, time);
            }
        }
    }

    public void stopAll(ServerLevel level, E entity) {
        for (BehaviorControl<? super E> behaviour : getRunningBehaviors()) {
            ((BehaviorControl<E>) behaviour).doStop(level, entity, level.getGameTime());
        }
    }
}
