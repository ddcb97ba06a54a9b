/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Goals by priority: each tick a stopped goal starts when it can, a running one goes on while it can. */
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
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

    public void tick() {
        for (WrappedGoal goal : goals) {
            if (goal.isRunning() && !goal.canContinueToUse()) {
                goal.stop();
            } else if (!goal.isRunning() && goal.canUse()) {
                goal.start();
            }
        }
        for (WrappedGoal goal : goals) {
            if (goal.isRunning()) {
                goal.tick();
            }
        }
    }
}
