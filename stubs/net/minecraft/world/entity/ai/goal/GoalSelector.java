/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Goals by priority: each tick a stopped goal starts when it can, a running one goes on while it can. */
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        // Kept sorted by priority here; Minecraft keeps goals in the order added.
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    public void removeGoal(Goal goal) {
        goals.removeIf(w -> {
            if (w.getGoal() == goal && w.isRunning()) {
                w.stop();
            }
            return w.getGoal() == goal;
        });
    }

    public List<WrappedGoal> getAvailableGoals() {
        return goals;
    }

    /**
     * Goals that can no longer run stop; then, by priority, a goal starts when it can and each of
     * its flags (move, look, jump, target) is free or held by an interruptable goal of lower
     * priority, which is stopped. Running goals tick.
     */
    public void tick() {
        for (WrappedGoal goal : goals) {
            if (goal.isRunning() && !goal.canContinueToUse()) {
                goal.stop();
            }
        }
        for (WrappedGoal goal : goals) {
            if (goal.isRunning() || !flagsAvailableFor(goal) || !goal.canUse()) {
                continue;
            }
            for (WrappedGoal other : goals) {
                if (other != goal && other.isRunning() && shareFlag(goal, other)) {
                    other.stop();
                }
            }
            goal.start();
        }
        for (WrappedGoal goal : goals) {
            if (goal.isRunning()) {
                goal.tick();
            }
        }
    }

    private boolean flagsAvailableFor(WrappedGoal goal) {
        for (WrappedGoal other : goals) {
            if (other != goal && other.isRunning() && shareFlag(goal, other)
                    && (other.getPriority() <= goal.getPriority() || !other.getGoal().isInterruptable())) {
                return false;
            }
        }
        return true;
    }

    private static boolean shareFlag(WrappedGoal a, WrappedGoal b) {
        for (Goal.Flag flag : a.getGoal().getFlags()) {
            if (b.getGoal().getFlags().contains(flag)) {
                return true;
            }
        }
        return false;
    }
}
