/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.raid;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** An illager that can join a raid: it knows its raid and wave, and may lead a patrol. */
public abstract class Raider extends Monster {
    private Raid raid;
    private int wave;
    private boolean patrolLeader;

    protected Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(5, new PathfindToRaidGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, false));
    }

    /** A raider of an active raid without a target walks toward the raid's center. */
    static final class PathfindToRaidGoal extends net.minecraft.world.entity.ai.goal.Goal {
        private final Raider raider;

        PathfindToRaidGoal(Raider raider) {
            this.raider = raider;
            setFlags(java.util.EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return raider.getTarget() == null && raider.hasActiveRaid() && !raider.getCurrentRaid().isOver()
                    && raider.blockPosition().distSqr(raider.getCurrentRaid().getCenter()) > 8 * 8;
        }

        @Override
        public void tick() {
            if (raider.getNavigation().isDone()) {
                net.minecraft.core.BlockPos center = raider.getCurrentRaid().getCenter();
                raider.getNavigation().moveTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5, 1.0);
            }
        }

        @Override
        public void stop() {
            raider.getNavigation().stop();
        }
    }

    public Raid getCurrentRaid() {
        return raid;
    }

    public void setCurrentRaid(Raid raid) {
        this.raid = raid;
    }

    public boolean hasActiveRaid() {
        return raid != null && raid.isActive();
    }

    public int getWave() {
        return wave;
    }

    public void setWave(int wave) {
        this.wave = wave;
    }

    public boolean isPatrolLeader() {
        return patrolLeader;
    }

    public void setPatrolLeader(boolean leader) {
        patrolLeader = leader;
    }

    /** A captain leads with the ominous banner. */
    public boolean isCaptain() {
        // This stub counts any patrol leader as a captain. Minecraft also requires the ominous
        // banner to be worn on the head.
        return patrolLeader;
    }

    @Override
    public void die(DamageSource source) {
        if (raid != null && level() instanceof ServerLevel level) {
            if (isPatrolLeader()) {
                raid.removeLeader(wave);
            }
            raid.removeFromRaid(level, this, false);
        }
        super.die(source);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the wave and the leader flag are saved, so a reloaded raider has no raid. Minecraft
        // also stores the raid's id and whether the raider can join a raid.
        output.putInt("Wave", wave);
        output.putBoolean("PatrolLeader", patrolLeader);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        wave = input.getIntOr("Wave", 0);
        patrolLeader = input.getBooleanOr("PatrolLeader", false);
    }
}
