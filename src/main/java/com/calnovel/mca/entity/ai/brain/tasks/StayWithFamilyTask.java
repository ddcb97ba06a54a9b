/*
 * Keeps a villager close to a family member when it has nothing else to do.
 * checkExtraStartConditions screens with canRun and hasIndependentDestination, then picks a
 * companion with findFamilyCompanion. It uses isLeader so that of two relatives only one follows
 * the other. The chosen companion is kept in targetCompanion, checked each tick by canStillUse and
 * acted on by tickTogether until stop clears it. tickTogether splits by squared distance into
 * three bands. Beyond 5 blocks the villager walks over. Between 2.5 and 5 it trails a moving
 * companion or idles and strolls. Inside 2.5 it stops and only interacts.
 */
package com.calnovel.mca.entity.ai.brain.tasks;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Chore;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.entity.ai.brain.VillagerTasksMCA;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.google.common.collect.ImmutableMap;

import java.util.Comparator;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.phys.Vec3;

public class StayWithFamilyTask extends Behavior<VillagerEntityMCA> {
    /**
     * All distances are compared squared: at most 64 blocks to a companion, and a comfort band of
     * 2.5 to 5 blocks.
     */
    private static final double MAX_COMPANION_DISTANCE_SQR = 64 * 64;
    private static final double COMFORT_MIN_DISTANCE_SQR = 2.5 * 2.5;
    private static final double COMFORT_MAX_DISTANCE_SQR = 5 * 5;
    
    private final float speedModifier;
    private LivingEntity targetCompanion;

    public StayWithFamilyTask(float speedModifier) {
        // Both memories need only be registered, not present; 100 ticks is the maximum run length.
        super(ImmutableMap.of(
                MemoryModuleType.WALK_TARGET, MemoryStatus.REGISTERED,
                MemoryModuleType.LOOK_TARGET, MemoryStatus.REGISTERED
        ), 100);
        this.speedModifier = speedModifier;
    }

    /**
     * Shared gate for starting and continuing. It fails for a dead, removed or sleeping villager,
     * one in danger or panicking, one told to stay or following a player, one not in MOVE state,
     * or one doing a chore. It also fails during an active hangout, or while the MEET activity is
     * active and the villager is over 8 blocks from its meeting point.
     */
    public static boolean canRun(VillagerEntityMCA villager) {
        if (!villager.isAlive() || villager.isRemoved() || villager.isSleeping()) {
            return false;
        }
        
        if (VillagerTasksMCA.isInDanger(villager) || villager.getVillagerBrain().isPanicking()) {
            return false;
        }

        if (villager.getBrain().hasMemoryValue(MemoryModuleTypeMCA.STAYING) 
                || villager.getBrain().hasMemoryValue(MemoryModuleTypeMCA.PLAYER_FOLLOWING)) {
            return false;
        }
        
        if (villager.getVillagerBrain().getMoveState() != MoveState.MOVE) {
            return false;
        }

        if (villager.getVillagerBrain().getCurrentJob() != Chore.NONE) {
            return false;
        }

        if (villager.getHangoutState().getBooleanOr("Active", false)) {
            return false;
        }

        // A missing meeting point, or one in another dimension, does not block the task.
        if (villager.getBrain().isActive(Activity.MEET)) {
            Optional<GlobalPos> meetingPoint = villager.getBrain().getMemoryInternal(MemoryModuleType.MEETING_POINT);
            if (meetingPoint.isPresent()) {
                if (meetingPoint.get().dimension().equals(villager.level().dimension())) {
                    if (villager.blockPosition().distSqr(meetingPoint.get().pos()) > 8 * 8) {
                        return false;
                    }
                }
            }
        }
        
        return true;
    }

    /**
     * True when the villager has a walk target that is not an entity tracker on a
     * VillagerEntityMCA. Walking to a block or to a non-villager entity counts as its own
     * destination. Following another villager, including through this task, does not.
     */
    public static boolean hasIndependentDestination(VillagerEntityMCA villager) {
        if (!villager.getBrain().hasMemoryValue(MemoryModuleType.WALK_TARGET)) {
            return false;
        }

        var walkTarget = villager.getBrain().getMemoryInternal(MemoryModuleType.WALK_TARGET).orElse(null);
        if (walkTarget == null) {
            return false;
        }

        if (walkTarget.getTarget() instanceof EntityTracker entityTracker) {
            if (entityTracker.getEntity() instanceof VillagerEntityMCA) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Returns true when the villager should lead, meaning it will not follow the candidate. A
     * player candidate always leads. An adult leads a non-adult. Between two non-adults, the
     * larger AgeState ordinal leads. With ages still tied, a villager with its own destination
     * leads one without. Anything left, including non-villager candidates, falls to the UUID
     * order.
     */
    public static boolean isLeader(VillagerEntityMCA villager, LivingEntity leaderCandidate) {
        if (leaderCandidate instanceof ServerPlayer) {
            return false;
        }
        
        boolean villagerIsAdult = villager.getAgeState() == AgeState.ADULT;
        
        if (leaderCandidate instanceof VillagerEntityMCA leaderVillager) {
            boolean leaderIsAdult = leaderVillager.getAgeState() == AgeState.ADULT;
            
            if (villagerIsAdult && !leaderIsAdult) {
                return true;
            }
            if (!villagerIsAdult && leaderIsAdult) {
                return false;
            }

            if (!villagerIsAdult && !leaderIsAdult) {
                // Reached only when both are non-adults; if the ordinals are equal the check falls
                // through to destinations.
                if (villager.getAgeState().ordinal() > leaderVillager.getAgeState().ordinal()) {
                    return true;
                }
                if (villager.getAgeState().ordinal() < leaderVillager.getAgeState().ordinal()) {
                    return false;
                }
            }

            // At equal age, the one already heading somewhere keeps going and the other trails it,
            // rather than pulling it back.
            boolean villagerHasDest = hasIndependentDestination(villager);
            boolean leaderHasDest = hasIndependentDestination(leaderVillager);
            if (villagerHasDest && !leaderHasDest) {
                return true;
            }
            if (!villagerHasDest && leaderHasDest) {
                return false;
            }
        }

        // Tie-breaker so exactly one of the pair leads
        return villager.getUUID().compareTo(leaderCandidate.getUUID()) < 0;
    }

    /**
     * Priority is partner, then, for villagers younger than TEEN, the nearest parent and then the
     * nearest sibling, then the nearest family member in a 32-block box. Partner, parent and
     * sibling must be alive, in this dimension and within 64 blocks. Returns null off the server
     * level or when nobody qualifies.
     */
    public static LivingEntity findFamilyCompanion(VillagerEntityMCA villager) {
        if (!(villager.level() instanceof ServerLevel level)) return null;

        Optional<UUID> partnerUUID = villager.getRelationships().getPartnerUUID();
        if (partnerUUID.isPresent()) {
            Entity partner = level.getEntity(partnerUUID.get());
            if (partner instanceof VillagerEntityMCA living &&
                    living.isAlive() && !living.isRemoved() &&
                    living.level().dimension().equals(level.dimension()) &&
                    villager.distanceToSqr(living) <= MAX_COMPANION_DISTANCE_SQR) {
                return living;
            }
        }

        // Only ages ordered before TEEN look for parents and siblings; teens and adults skip
        // straight to the wider relative search.
        if (villager.getAgeState().ordinal() < AgeState.TEEN.ordinal()) {
            LivingEntity parent = villager.getRelationships().getParents()
                    .filter(p -> p instanceof VillagerEntityMCA living &&
                            living.isAlive() && !living.isRemoved() &&
                            living.level().dimension().equals(level.dimension()) &&
                            villager.distanceToSqr(living) <= MAX_COMPANION_DISTANCE_SQR)
                    .map(LivingEntity.class::cast)
                    .min(Comparator.comparingDouble(villager::distanceToSqr))
                    .orElse(null);
            if (parent != null) return parent;

            FamilyTreeNode familyEntry = villager.getRelationships().getFamilyEntry();
            // Siblings are resolved through level.getEntity and accepted as any living entity, so
            // a player sibling can be returned; isLeader then makes the villager follow that
            // player.
            LivingEntity sibling = familyEntry.siblings().stream()
                    .map(level::getEntity)
                    .filter(s -> s instanceof LivingEntity living &&
                            living.isAlive() && !living.isRemoved() &&
                            living.level().dimension().equals(level.dimension()) &&
                            villager.distanceToSqr(living) <= MAX_COMPANION_DISTANCE_SQR)
                    .map(LivingEntity.class::cast)
                    .min(Comparator.comparingDouble(villager::distanceToSqr))
                    .orElse(null);
            if (sibling != null) return sibling;
        }
        
        FamilyTreeNode familyEntry = villager.getRelationships().getFamilyEntry();
        // The 32-block box already sits within the 64-block limit, and the entity query searches
        // only this level, so no dimension or distance check is repeated.
        LivingEntity relative = level.getEntitiesOfClass(VillagerEntityMCA.class,
                        villager.getBoundingBox().inflate(32),
                        other -> other != villager && other.isAlive() && !other.isRemoved()
                                && familyEntry.isFamilyMember(other.getUUID()))
                .stream()
                .min(Comparator.comparingDouble(villager::distanceToSqr))
                .orElse(null);

        return relative;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel world, VillagerEntityMCA villager) {
        if (!canRun(villager)) return false;

        // A villager already walking somewhere of its own is not pulled back to family.
        if (hasIndependentDestination(villager)) return false;

        LivingEntity companion = findFamilyCompanion(villager);
        if (companion == null) return false;

        // The leader stays free and only its partner in the pair follows, so two relatives never
        // both chase each other.
        if (isLeader(villager, companion)) return false;

        // Kept for canStillUse and tickTogether until stop clears it.
        targetCompanion = companion;
        return true;
    }

    @Override
    protected boolean canStillUse(ServerLevel world, VillagerEntityMCA villager, long time) {
        // Checked every tick, so the run ends as soon as the companion dies, changes dimension,
        // moves beyond 64 blocks, or leadership flips.
        if (!canRun(villager) || targetCompanion == null || !targetCompanion.isAlive() ||
                targetCompanion.isRemoved() || !targetCompanion.level().dimension().equals(world.dimension())) {
            return false;
        }

        if (villager.distanceToSqr(targetCompanion) > MAX_COMPANION_DISTANCE_SQR) {
            return false;
        }

        if (hasIndependentDestination(villager)) return false;

        if (isLeader(villager, targetCompanion)) return false;
        
        return true;
    }

    @Override
    protected void start(ServerLevel world, VillagerEntityMCA villager, long time) {
        // start and tick share tickTogether, so the villager reacts on the first tick.
        tickTogether(villager);
    }

    @Override
    protected void tick(ServerLevel world, VillagerEntityMCA villager, long time) {
        tickTogether(villager);
    }

    @Override
    protected void stop(ServerLevel world, VillagerEntityMCA villager, long time) {
        // Dropping the companion makes the next start choose afresh.
        targetCompanion = null;
    }

    private void tickTogether(VillagerEntityMCA villager) {
        if (targetCompanion == null) return;
        
        double distSqr = villager.distanceToSqr(targetCompanion);
        
        // Looking at the companion happens in every band; true aims at its eye height.
        villager.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(targetCompanion, true));

        if (distSqr > COMFORT_MAX_DISTANCE_SQR) {
            // Beyond 16 blocks the speed is raised by 20 percent and capped at 0.65. Example: a
            // modifier of 0.5 becomes 0.6, while 0.6 would give 0.72 and is capped to 0.65. Stop
            // distance 3 ends the walk near the comfort band.
            float speed = distSqr > (16 * 16) ? Math.min(0.65f, speedModifier * 1.2f) : speedModifier;
            villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                    new WalkTarget(new EntityTracker(targetCompanion, false), speed, 3));
        } else if (distSqr >= COMFORT_MIN_DISTANCE_SQR) {
            // In the comfort band, a villager companion that is walking is trailed at 95 percent
            // speed. If its walk target is this villager, nothing is set, and this one waits for
            // it to arrive.
            if (targetCompanion instanceof VillagerEntityMCA companionVillager && 
                    companionVillager.getBrain().hasMemoryValue(MemoryModuleType.WALK_TARGET)) {
                
                var leaderTarget = companionVillager.getBrain().getMemoryInternal(MemoryModuleType.WALK_TARGET).orElse(null);
                if (leaderTarget != null) {
                    if (!(leaderTarget.getTarget() instanceof EntityTracker tracker) || tracker.getEntity() != villager) {
                        villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                                new WalkTarget(new EntityTracker(targetCompanion, false), speedModifier * 0.95f, 2));
                    }
                }
            } else if (targetCompanion instanceof ServerPlayer player && player.getDeltaMovement().lengthSqr() > 0.01) {
                villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                        new WalkTarget(new EntityTracker(player, false), speedModifier * 0.95f, 2));
            } else {
                // The tickCount checks fire only on ticks that are multiples of 40, and only while
                // the companion is idle.
                if (villager.tickCount % 40 == 0) {
                    villager.getBrain().setMemory(MemoryModuleType.INTERACTION_TARGET, targetCompanion);
                }
            
                // Every 120 ticks, with a 25 percent chance, strolls to a random spot within 1.5
                // blocks of the companion on each horizontal axis, at half speed with stop
                // distance 1.
                if (villager.tickCount % 120 == 0 && villager.getRandom().nextFloat() < 0.25f) {
                    var offset = new Vec3(
                            (villager.getRandom().nextDouble() - 0.5) * 3,
                            0,
                            (villager.getRandom().nextDouble() - 0.5) * 3
                    );
                    var strollTarget = BlockPos.containing(targetCompanion.position().add(offset));
                    villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                            new WalkTarget(strollTarget, speedModifier * 0.5f, 1));
                }
            }
        } else {
            // Closer than 2.5 blocks: the walk target is erased so the villager stops crowding,
            // and an interaction is set every 60 ticks.
            villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            
            if (villager.tickCount % 60 == 0) {
                 villager.getBrain().setMemory(MemoryModuleType.INTERACTION_TARGET, targetCompanion);
            }
        }
    }
}
