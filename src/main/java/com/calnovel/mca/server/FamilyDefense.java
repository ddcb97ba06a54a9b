/*
 * Makes villagers defend related players and rewards players who kill something that was
 * threatening a villager. When a hostile hurts a player, onPlayerHurt stores the attacker as a
 * defense-target memory with a 200-tick expiry. It does this for each nearby available villager
 * who is the player's partner or child, or a guard related to the player, and who can reach or
 * shoot the attacker. target reads that memory back only while both sides still qualify.
 * onThreatKilled thanks villagers that the dying hostile was targeting or had recently hurt, and
 * gives the player hearts. The available and hostile filters are shared by these paths.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.GuardPerception;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.entity.ai.RangedWeaponHelper;
import com.calnovel.mca.entity.ai.brain.sensor.GuardEnemiesSensor;
import com.calnovel.mca.entity.ai.relationship.AgeState;
import com.calnovel.mca.server.world.data.FamilyTreeNode;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.pathfinder.Path;

public final class FamilyDefense {
    /**
     * Search radius in blocks, and the maximum defender-to-attacker distance, compared squared as
     * 576.
     */
    private static final int RANGE = 24;

    private FamilyDefense() {
    }

    /**
     * Returns the stored attacker only while every condition still holds. Otherwise it returns
     * empty, but it leaves the memory in place until the memory expires.
     */
    public static Optional<LivingEntity> target(VillagerEntityMCA person) {
        return person.getBrain().getMemoryInternal(MemoryModuleTypeMCA.FAMILY_DEFENSE_TARGET)
                .filter(attacker -> available(person)
                        && attacker.level() == person.level()
                        && attacker.isAlive()
                        && person.distanceToSqr(attacker) <= RANGE * RANGE
                        && person.canAttack(attacker)
                        && !GolemPolice.prisoner(attacker)
                        && GuardPerception.canLocate(person, attacker));
    }

    public static void onPlayerHurt(ServerLevel world, ServerPlayer player, LivingEntity attacker) {
        if (!hostile(attacker) || !attacker.isAlive() || player.isSpectator()) {
            return;
        }

        for (VillagerEntityMCA person : world.getEntitiesOfClass(VillagerEntityMCA.class,
                player.getBoundingBox().inflate(RANGE), FamilyDefense::available)) {
            // A villager already defending against this same attacker only has its 200-tick expiry
            // renewed, skipping the kinship and reach checks.
            if (target(person).filter(attacker::equals).isPresent()) {
                person.getBrain().setMemoryWithExpiry(MemoryModuleTypeMCA.FAMILY_DEFENSE_TARGET, attacker, 200L);
                continue;
            }
            FamilyTreeNode family = person.getRelationships().getFamilyEntry();
            // A villager defends its partner or its parent, and a guard also defends any family
            // member. The attacker must also count as a guard enemy, be attackable, and be within
            // 24 blocks.
            if (!(family.partner().equals(player.getUUID())
                    || family.isParent(player.getUUID())
                    || person.isGuard() && family.isFamilyMember(player.getUUID()))
                    || !GuardEnemiesSensor.isGuardEnemy(attacker, person)
                    || !person.canAttack(attacker)
                    || person.distanceToSqr(attacker) > RANGE * RANGE) {
                continue;
            }

            // The villager can act if a path reaches within 1 block of the attacker. Otherwise it
            // needs line of sight plus either melee range (2 blocks, 4 squared) or a supported
            // ranged weapon within 15 blocks (225 squared). For example, a villager holding a
            // supported weapon 12 blocks away still qualifies even with no path.
            Path path = person.getNavigation().createPath(attacker, 1);
            if ((path != null && path.canReach())
                    || person.getSensing().hasLineOfSight(attacker)
                    && (person.distanceToSqr(attacker) <= 4.0D
                    || RangedWeaponHelper.isHoldingSupportedWeapon(person)
                    && person.distanceToSqr(attacker) <= 15.0D * 15.0D)) {
                person.getBrain().setMemoryWithExpiry(MemoryModuleTypeMCA.FAMILY_DEFENSE_TARGET, attacker, 200L);
            }
        }
    }

    public static void onThreatKilled(ServerLevel world, ServerPlayer player, LivingEntity attacker) {
        if (!hostile(attacker) || !attacker.isDeadOrDying()) {
            return;
        }

        // A villager counts as saved if it is living and non-hostile, lies within 24 blocks of the
        // dead hostile, and is not its family. The hostile must also have been targeting it as a
        // Mob, or have hurt it within the last 200 ticks of the villager's own tick count.
        for (VillagerEntityMCA saved : world.getEntitiesOfClass(VillagerEntityMCA.class,
                attacker.getBoundingBox().inflate(RANGE), villager -> villager.isAlive()
                        && !villager.isHostile()
                        && !RaiderSocial.isFamily(villager, attacker)
                        && (attacker instanceof Mob mob && mob.getTarget() == villager
                        || villager.getLastHurtByMob() == attacker
                        && villager.tickCount - villager.getLastHurtByMobTimestamp() <= 200))) {
            // A player in the saved villager's family gets 10 hearts and the family line. Anyone
            // else gets 5 hearts and a plain thanks.
            boolean family = RaiderSocial.isFamily(saved, player);
            saved.getVillagerBrain().rewardHearts(player, family ? 10 : 5);
            saved.sendChatMessage(player, family ? "villager.rescue.family" : "villager.rescue.thanks");
        }
    }

    /**
     * Excludes villagers that cannot fight: asleep, kidnapped, riding, babies or toddlers,
     * hostile, knocked out, fun-fighting, or below a quarter of max health (for example, under 5
     * of 20).
     */
    private static boolean available(VillagerEntityMCA person) {
        return person.isAlive()
                && !person.isNoAi()
                && !person.isSleeping()
                && !person.isKidnapped()
                && !person.isPassenger()
                && person.getAgeState() != AgeState.BABY
                && person.getAgeState() != AgeState.TODDLER
                && !person.isHostile()
                && !VillageWarfare.knockedOut(person)
                && !VillageWarfare.isFunFighting(person)
                && person.getHealth() >= person.getMaxHealth() * 0.25F;
    }

    /**
     * Enemy mobs and hostile villagers count as hostile, except entities for which
     * OverworldPiglins.resident is true.
     */
    private static boolean hostile(LivingEntity entity) {
        return !OverworldPiglins.resident(entity)
                && (entity instanceof Enemy
                || entity instanceof VillagerEntityMCA person && person.isHostile());
    }
}
