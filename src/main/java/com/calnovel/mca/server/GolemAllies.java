/*
 * Decides, for iron golems on the server, who counts as a foe and drives their target choice. tick
 * is the entry point: it drops targets that VillageWarfare says are not enemies and hands off to
 * GolemPolice for transport and arrest. Then, every tenth tick, it re-checks the target with enemy
 * and the home village border, and if no target remains it picks the nearest candidate from nearby
 * foes and from what allied guards are attacking. home caches a golem's village as an entity tag,
 * and enemy and enemyOfGuard both consult it. updateCombatSpeed adds a transient speed modifier so
 * an attacking golem keeps pace with nearby friendly guards.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.MCA;
import com.calnovel.mca.compat.HostileGolemCompat;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.GuardPerception;
import com.calnovel.mca.entity.ai.brain.sensor.GuardEnemiesSensor;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.world.data.Village;
import com.calnovel.mca.server.world.data.VillageManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.player.Player;

/**
 * Targeting and home-village logic for iron golems, including raider and hostile golems.
 */
public final class GolemAllies {
    /**
     * Entity tag marking raider golems, which side with raider-profession villagers, fight other
     * villagers and have no home village in tick.
     */
    public static final String RAIDER = "mca_raider_golem";

    /**
     * Prefix of an entity tag that stores the numeric id of the golem's cached home village; for
     * example, the prefix followed by 7 means village 7.
     */
    private static final String HOME = "mca_golem_home:";

    private GolemAllies() {
    }

    public static boolean raider(IronGolem golem) {
        return golem.entityTags().contains(RAIDER);
    }

    /**
     * Returns the village named by the first home tag that still resolves, and falls back to the
     * nearest village otherwise. When the fallback finds one, every old home tag is replaced by a
     * tag for it, so later calls skip the search. The result is empty off the server or when no
     * village is found, and in that case a stale tag stays.
     */
    public static Optional<Village> home(IronGolem golem) {
        if (golem.level() instanceof ServerLevel world) {
            VillageManager manager = VillageManager.get(world);
            for (String tag : golem.entityTags()) {
                if (tag.startsWith(HOME)) {
                    try {
                        Optional<Village> found = manager.getOrEmpty(Integer.parseInt(tag.substring(HOME.length())));
                        if (found.isPresent()) {
                            return found;
                        }
                    } catch (NumberFormatException ignored) {
                        // Ignore malformed home tags.
                    }
                }
            }
            Optional<Village> village = Village.findNearest(golem);
            if (village.isPresent()) {
                // Iterates over a copy because removeTag changes the tag set being walked.
                for (String tag : List.copyOf(golem.entityTags())) {
                    if (tag.startsWith(HOME)) {
                        golem.removeTag(tag);
                    }
                }
                golem.addTag(HOME + village.get().getId());
            }
            return village;
        }
        return Optional.empty();
    }

    /**
     * Checks run in priority order. The first guard rules out prisoners, knocked-out parties, the
     * golem itself, the dead and other levels. Then come hostile-golem rules, then an explicit war
     * relation, which overrides the raider and village rules below. An entity that is neither a
     * villager nor a golem is never an enemy here.
     */
    public static boolean enemy(IronGolem golem, LivingEntity target) {
        if (GolemPolice.prisoner(target) || target instanceof VillagerEntityMCA person && VillageWarfare.knockedOut(person) || target == golem || !target.isAlive() || target.level() != golem.level() || VillageWarfare.knockedOut(target) || VillageWarfare.knockedOut(golem)) {
            return false;
        }
        boolean corrupted = HostileGolemCompat.hostile(golem);
        // Where either golem is hostile, they are enemies exactly when only one of them is
        // hostile, so two hostile golems leave each other alone.
        if (target instanceof IronGolem other && (corrupted || HostileGolemCompat.hostile(other))) {
            return corrupted != HostileGolemCompat.hostile(other);
        }
        // A hostile golem attacks every villager except kidnapped ones.
        if (corrupted && target instanceof VillagerEntityMCA person) {
            return !person.isKidnapped();
        }
        Optional<Boolean> relation = VillageWarfare.combatRelation(golem, target);
        if (relation.isPresent()) {
            return relation.get();
        }
        if (raider(golem) && golem.level().getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        if (target instanceof VillagerEntityMCA person) {
            if (person.isKidnapped()) {
                return false;
            }
            if (raider(golem)) {
                return !ProfessionsMCA.isRaider(person.getProfession());
            }
            // A village golem fights hostile villagers. It fights guards only when its home
            // village counts that guard as an enemy, so with no home village it leaves guards
            // alone.
            return person.isHostile() || person.isGuard() && home(golem).map(v -> VillageWarfare.isEnemy(v.getId(), person)).orElse(false);
        }
        if (target instanceof IronGolem other) {
            if (raider(golem) != raider(other)) {
                return true;
            }
            if (raider(golem)) {
                return false;
            }
            // Two non-raider golems are enemies only when both have home villages and those
            // villages are at war. The cast holds because home only returns a village on a
            // ServerLevel.
            return home(golem).flatMap(a -> home(other).map(b -> VillageWarfare.areEnemies((ServerLevel) golem.level(), a.getId(), b.getId()))).orElse(false);
        }
        return false;
    }

    /**
     * Unlike enemy, this rule makes a raider golem treat every guard as an enemy unless a war
     * relation says otherwise, and makes a hostile golem always do so. updateCombatSpeed uses it
     * to leave enemy guards out of speed matching.
     */
    public static boolean enemyOfGuard(IronGolem golem, VillagerEntityMCA guard) {
        if (VillageWarfare.knockedOut(golem) || VillageWarfare.knockedOut(guard)) {
            return false;
        }
        if (HostileGolemCompat.hostile(golem)) {
            return true;
        }
        Optional<Boolean> relation = VillageWarfare.combatRelation(golem, guard);
        return relation.isPresent() ? relation.get() : raider(golem) || home(golem).map(v -> VillageWarfare.isEnemy(v.getId(), guard)).orElse(false);
    }

    /**
     * Always removes the previous modifier first, so bonuses never stack across calls. When
     * attacking, the goal speed is the higher of 0.375 and 75% of the fastest friendly guard
     * within 48 blocks. For example, a golem at 0.25 with a guard at 0.6 gets max(0.375, 0.45) =
     * 0.45, which is a +0.2 modifier.
     */
    private static void updateCombatSpeed(IronGolem golem, boolean attacking) {
        AttributeInstance speed = golem.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        Identifier id = MCA.locate("golem_combat_speed");
        speed.removeModifier(id);
        if (!attacking) {
            return;
        }
        double guardSpeed = 0.375;
        for (VillagerEntityMCA guard : golem.level().getEntitiesOfClass(VillagerEntityMCA.class, golem.getBoundingBox().inflate(48), p -> p.isAlive() && p.isGuard() && !enemyOfGuard(golem, p))) {
            guardSpeed = Math.max(guardSpeed, guard.getAttributeValue(Attributes.MOVEMENT_SPEED) * 0.75);
        }
        double bonus = guardSpeed - speed.getValue();
        // Only ever raises speed; a golem already at or above the goal gets no modifier.
        if (bonus > 0.0) {
            speed.addTransientModifier(new AttributeModifier(id, bonus, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    public static void tick(IronGolem golem) {
        if (!(golem.level() instanceof ServerLevel world) || golem.isNoAi()) {
            return;
        }
        if (VillageWarfare.knockedOut(golem)) {
            return;
        }
        EntityReference<LivingEntity> anger = golem.getPersistentAngerTarget();
        // If the current target, the last attacker or the persistent anger target is protected by
        // OverworldPiglins, the golem calms down and its path stops.
        if (OverworldPiglins.blocksAttack(golem, golem.getTarget()) || OverworldPiglins.blocksAttack(golem, golem.getLastHurtByMob()) || anger != null && OverworldPiglins.blocksAttack(golem, anger.getEntity(world, LivingEntity.class))) {
            golem.stopBeingAngry();
            golem.getNavigation().stop();
        }
        // A war relation marking the current target as no enemy clears the target, the anger and
        // the last attacker, so revenge cannot pick it up again.
        if (golem.getTarget() != null && VillageWarfare.combatRelation(golem, golem.getTarget()).filter(enemy -> !enemy).isPresent()) {
            golem.setTarget(null);
            golem.stopBeingAngry();
            golem.setLastHurtByMob(null);
        }
        // A non-hostile golem busy transporting skips all targeting this tick.
        if (!HostileGolemCompat.hostile(golem) && GolemPolice.transport(golem)) {
            return;
        }
        if (golem.getTarget() == null || !golem.getTarget().isAlive()) {
            updateCombatSpeed(golem, false);
        }
        // Within 3 blocks (squared distance 9), a village golem arrests an arrestable target
        // instead of fighting, and a successful arrest ends the tick.
        if (!raider(golem) && !HostileGolemCompat.hostile(golem) && golem.getTarget() != null && golem.getTarget().isAlive() && golem.distanceToSqr(golem.getTarget()) <= 9 && GolemPolice.arrestable(golem.getTarget()) && GolemPolice.arrest(golem, golem.getTarget())) {
            return;
        }
        // Everything below, including the entity scans, runs once per 10 ticks.
        if (golem.tickCount % 10 != 0) {
            return;
        }
        // The bonus is cleared here and is only reapplied further down when a target remains.
        updateCombatSpeed(golem, false);
        if (raider(golem) && world.getDifficulty() == Difficulty.PEACEFUL) {
            golem.setTarget(null);
            golem.stopBeingAngry();
            return;
        }
        // Raider and hostile golems get no village, so the border and war checks below never limit
        // them.
        Optional<Village> village = raider(golem) || HostileGolemCompat.hostile(golem) ? Optional.empty() : home(golem);
        LivingEntity target = golem.getTarget();
        if ((target instanceof VillagerEntityMCA || target instanceof IronGolem) && !enemy(golem, target)) {
            golem.setTarget(null);
            golem.stopBeingAngry();
            target = null;
        }
        // In peacetime, a village golem drops any target more than 16 blocks outside its village
        // border; while its village is at war, it may chase anywhere.
        if (target != null && (!target.isAlive() || !raider(golem) && village.isPresent() && !VillageWarfare.hasWar(world, village.get().getId()) && !village.get().isWithinBorder(target.blockPosition(), 16))) {
            golem.setTarget(null);
            golem.stopBeingAngry();
            target = null;
        }
        if (target == null) {
            // War opponents take priority, and the broader scan below runs only when there are
            // none.
            target = VillageWarfare.nearestOpponent(golem).orElse(null);
        }
        if (target == null) {
            List<LivingEntity> candidates = new ArrayList<>();
            for (var entity : world.getEntitiesOfClass(LivingEntity.class, golem.getBoundingBox().inflate(48))) {
                // The distance test trims the 48-block box to a 48-block sphere. Villagers its
                // village is at war with are kept anywhere in the box.
                if (enemy(golem, entity) && (golem.distanceToSqr(entity) <= 48 * 48 || entity instanceof VillagerEntityMCA person && village.isPresent() && VillageWarfare.isEnemy(village.get().getId(), person))) {
                    candidates.add(entity);
                }
            }
            // Allies are live, unkidnapped raider villagers for a raider golem, and otherwise
            // guards that its home village is not at war with.
            for (VillagerEntityMCA ally : world.getEntitiesOfClass(VillagerEntityMCA.class, golem.getBoundingBox().inflate(48), p -> {
                if (!p.isAlive() || p.isKidnapped()) {
                    return false;
                }
                if (raider(golem)) {
                    return ProfessionsMCA.isRaider(p.getProfession());
                }
                return p.isGuard() && !home(golem).map(v -> VillageWarfare.isEnemy(v.getId(), p)).orElse(false);
            })) {
                LivingEntity shared = ally.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET).orElse(ally.getTarget());
                // A guard's target is borrowed if the guard can locate it and either enemy accepts
                // it or it is neither villager nor golem. In that second case it also needs a
                // raider golem, a guard-enemy match or a player who is not in creative or
                // spectator mode.
                if (shared != null && shared.isAlive() && shared != golem && shared.level() == world && GuardPerception.canLocate(ally, shared) && (enemy(golem, shared) || !(shared instanceof VillagerEntityMCA) && !(shared instanceof IronGolem) && (raider(golem) || GuardEnemiesSensor.isGuardEnemy(shared, ally) || shared instanceof Player player && !player.isCreative() && !player.isSpectator()))) {
                    candidates.add(shared);
                }
            }
            // The nearest candidate wins. The border check is applied once more, so a far winner
            // leaves the golem without a target rather than falling back to the next one.
            target = candidates.stream().min(Comparator.comparingDouble(golem::distanceToSqr)).orElse(null);
            if (target != null && !raider(golem) && village.isPresent() && !VillageWarfare.hasWar(world, village.get().getId()) && !village.get().isWithinBorder(target.blockPosition(), 16)) {
                target = null;
            }
            golem.setTarget(target);
        }
        if (target != null) {
            if (golem.getTarget() != target) {
                golem.setTarget(target);
            }
            updateCombatSpeed(golem, true);
            golem.getLookControl().setLookAt(target, 30, 30);
            // Re-paths only when the path is done, is missing or ends more than 4 blocks (squared
            // 16) from the target, so it does not recompute on every pass.
            if (golem.getNavigation().isDone() || golem.getNavigation().getTargetPos() == null || golem.getNavigation().getTargetPos().distSqr(target.blockPosition()) > 16) {
                golem.getNavigation().moveTo(target, 1.0);
            }
        } else if (village.isPresent() && !village.get().isWithinBorder(golem.blockPosition(), 4)) {
            // An idle golem more than 4 blocks outside its village border walks back to the
            // village centre's block middle at speed 0.75.
            var center = village.get().getCenter();
            golem.getNavigation().moveTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5, 0.75);
        }
    }
}
