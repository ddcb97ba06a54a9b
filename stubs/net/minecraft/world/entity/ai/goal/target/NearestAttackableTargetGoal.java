/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/**
 * Every 10 ticks looks for the nearest entity of the class that the selector accepts, within follow
 * range; a mob does not go after what it carries.
 */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    private final TargetingConditions.Selector selector;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, mustSee, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, TargetingConditions.Selector selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.selector = selector;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        // Checks on every tenth tick; Minecraft checks at random, one tick in ten on average.
        if (mob.tickCount % 10 != 0 || !(mob.level() instanceof ServerLevel level)) {
            return false;
        }
        double range = getFollowDistance();
        targetMob = level.getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range, 4.0, range),
                        candidate -> candidate != mob && !mob.hasPassenger(candidate) && candidate.isAlive() && mob.canAttack(candidate)
                                && (!mustSee || mob.getSensing().hasLineOfSight(candidate))
                                && (selector == null || selector.test(candidate, level)))
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return targetMob != null;
    }
}
