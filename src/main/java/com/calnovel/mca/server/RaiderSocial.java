package com.calnovel.mca.server;

import com.calnovel.mca.Config;
import com.calnovel.mca.MCA;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.Memories;
import com.calnovel.mca.entity.ai.MoveState;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.calnovel.mca.server.world.data.FamilyTreeNode;
import com.calnovel.mca.server.world.data.PlayerSaveData;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;

/**
 * Social layer for the raider disposition system.
 */
public final class RaiderSocial {
    private RaiderSocial() { }

    /** The raider each player currently has the interaction menu open with. */
    private static final Map<Player, VillagerEntityMCA> OPEN_MENUS = new WeakHashMap<>();

    public static boolean isMenuOpen(Player player) {
        VillagerEntityMCA raider = OPEN_MENUS.get(player);
        if (raider == null) {
            return false;
        }
        // Stay open only while the interaction is live: the player is present and alive, the raider
        // stayed in their level and inside interaction range, and the player really is the one
        // talking to this villager.
        if (!player.isAlive() || player.isRemoved() || !raider.isAlive()
                || raider.level() != player.level() || raider.distanceToSqr(player) > 16D * 16D
                || raider.getInteractions().getInteractingPlayer().orElse(null) != player) {
            OPEN_MENUS.remove(player);
            return false;
        }
        return true;
    }

    public static void onMenuClosed(VillagerEntityMCA raider, Player player) {
        // This removes the entry only if it still maps to this raider, so closing a stale menu
        // never clears one the player has since opened with another raider.
        OPEN_MENUS.remove(player, raider);
    }

    /**
     * Firm player friendliness. A positive raider disposition counts as friendly even before any
     * hearts accumulate; without a disposition, positive hearts decide.
     */
    public static boolean isFriendly(VillagerEntityMCA raider, Player player) {
        Memories memory = raider.getVillagerBrain().getMemoriesForPlayer(player);
        // Any negative disposition makes the player unfriendly, even with positive hearts. Hearts
        // count only while the disposition is exactly 0.
        return memory.getRaiderDisposition() > 0 || (memory.getRaiderDisposition() == 0 && memory.getHearts() > 0);
    }

    public static boolean isFamily(VillagerEntityMCA raider, LivingEntity entity) {
        FamilyTreeNode family = raider.getRelationships().getFamilyEntry();
        return family.isFamilyMember(entity.getUUID()) || family.partner().equals(entity.getUUID());
    }

    public static boolean isAngryAt(VillagerEntityMCA raider, Player player) {
        // Creative and spectator players, family, and a player with an open raider menu are never
        // targets, whatever their hearts are.
        if (player.isCreative() || player.isSpectator() || isFamily(raider, player) || isMenuOpen(player)) {
            return false;
        }

        int hearts = raider.getVillagerBrain().getMemoriesForPlayer(player).getHearts();
        if (isFriendly(raider, player)) {
            return false;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            PlayerSaveData data = PlayerSaveData.get(serverPlayer);
            // On the server, a player with no disposition and no negative hearts is still a target
            // once they have befriended any villager.
            return raider.getVillagerBrain().getMemoriesForPlayer(player).getRaiderDisposition() < 0 || hearts < 0 || data.hasBefriendedVillager();
        }
        return hearts < 0;
    }

    public static void onMenuOpened(VillagerEntityMCA raider, Player player) {
        if (!(player instanceof ServerPlayer serverPlayer) || !ProfessionsMCA.isRaider(raider.getProfession())) {
            return;
        }
        OPEN_MENUS.put(player, raider);
        // Opening a menu with one raider makes every raider in every loaded level drop its attack
        // on this player, not only the one being talked to.
        for (ServerLevel world : serverPlayer.level().getServer().getAllLevels()) {
            for (Entity entity : world.getAllEntities()) {
                if (entity instanceof VillagerEntityMCA other && ProfessionsMCA.isRaider(other.getProfession())) {
                    stopAttackingPlayer(other, player);
                }
            }
        }
    }

    /** Clears the attack and hurt-by memories a raider holds toward {@code player}. */
    private static void stopAttackingPlayer(VillagerEntityMCA raider, Player player) {
        // The memory is cleared only when the target is this player, so a fight with someone else
        // continues.
        if (raider.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET).orElse(null) == player) {
            raider.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            raider.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            raider.getNavigation().stop();
            RaiderCombat.clear(raider);
        }
        if (raider.getBrain().getMemoryInternal(MemoryModuleType.HURT_BY_ENTITY).orElse(null) == player) {
            raider.getBrain().eraseMemory(MemoryModuleType.HURT_BY_ENTITY);
        }
    }

    public static void onInteraction(VillagerEntityMCA person, ServerPlayer player, int hearts) {
        if (ProfessionsMCA.isRaider(person.getProfession())) {
            // The sign of the heart change sets the raider's disposition toward the player.
            if (hearts != 0) {
                person.getVillagerBrain().getMemoriesForPlayer(player).setRaiderDisposition(hearts > 0 ? 1 : -1);
            }
            // Only a positive change also ends any fight the raider has with this player.
            if (hearts > 0) {
                stopAttackingPlayer(person, player);
            }
        } else if (hearts > 0) {
            // Genuine villager friend.
            PlayerSaveData.get(player).recordVillagerFriendship();
        }
    }

    /**
     * Records a villager friendship for every player this (non-raider) villager holds positive
     * hearts for.
     */
    public static void restoreKnownFriendships(VillagerEntityMCA person) {
        if (ProfessionsMCA.isRaider(person.getProfession())) {
            return;
        }
        for (Memories memory : person.getVillagerBrain().getMemories().values()) {
            if (memory != null && memory.getHearts() > 0) {
                // The cast assumes this runs on the server side, where the level is a ServerLevel.
                PlayerSaveData data = PlayerSaveData.get((ServerLevel) person.level(), memory.getPlayerUUID());
                // The friendship is recorded once per player, and later villagers leave existing
                // data unchanged.
                if (!data.hasBefriendedVillager()) {
                    data.recordVillagerFriendship();
                }
            }
        }
    }

    /**
     * The shared path out of raider life: strip the job/POI claims and raider combat state, return a
     * working life, walk home. Used by marriage and by self-redemption.
     */
    public static void redeem(VillagerEntityMCA person) {
        if (!ProfessionsMCA.isRaider(person.getProfession())) {
            return;
        }
        // Release the job site POI before erasing the memory that points to it.
        person.releasePoi(MemoryModuleType.JOB_SITE);
        person.getBrain().eraseMemory(MemoryModuleType.JOB_SITE);
        person.getBrain().eraseMemory(MemoryModuleType.POTENTIAL_JOB_SITE);
        // Setting the profession to NONE is what ends raider status, so later isRaider checks,
        // including the guard above, treat this villager as redeemed.
        person.setProfession(BuiltInRegistries.VILLAGER_PROFESSION.getValueOrThrow(VillagerProfession.NONE));
        // A despawn delay of 0 removes any despawn countdown the raider had.
        person.setDespawnDelay(0);
        person.setTarget(null);
        for (MemoryModuleType<?> memory : new MemoryModuleType<?>[] {
                MemoryModuleType.ATTACK_TARGET,
                MemoryModuleType.HURT_BY_ENTITY,
                MemoryModuleType.WALK_TARGET,
                MemoryModuleType.PATH}) {
            person.getBrain().eraseMemory(memory);
        }
        person.getNavigation().stop();
        RaiderCombat.clear(person);
        person.getVillagerBrain().setMoveState(MoveState.MOVE, null);
        person.getResidency().seekHome();
    }

    /**
     * Two raiders marrying each other stay raiders and, if requested, the marriage is broadcast.
     * Otherwise, marrying a player or a villager redeems whichever side is a raider.
     */
    public static void onMarriage(VillagerEntityMCA person, Entity partner, boolean announce) {
        boolean raider = ProfessionsMCA.isRaider(person.getProfession());
        boolean partnerRaider = partner instanceof VillagerEntityMCA other
                && ProfessionsMCA.isRaider(other.getProfession());

        if (raider && partnerRaider) {
            // A raider marrying a raider is flavor, not a redemption.
            if (announce && Config.getInstance().villagerMarriageNotification) {
                person.level().getServer().getPlayerList().broadcastSystemMessage(
                        Component.translatable("events.marry", person.getName(), partner.getName()), false);
            }
            return;
        }

        // Marriage to anything other than a player or an MCA villager redeems no one.
        if (!(partner instanceof Player) && !(partner instanceof VillagerEntityMCA)) {
            return; // Animals and other entities don't redeem anyone.
        }
        // Both sides are checked separately, so a raider marrying a non-raider villager redeems
        // only the raider.
        if (raider) {
            redeem(person);
        }
        if (partnerRaider) {
            redeem((VillagerEntityMCA) partner);
        }
    }

    // --- kidnapping -------------------------------------------------------------------------

    /** Every half second, tries to restrain a near-beaten villager this raider is fighting in melee range. */
    public static void tickKidnapping(VillagerEntityMCA raider) {
        if (!Config.getInstance().enableRaiderKidnapping || raider.isNoAi() || raider.isPeacefulRaider()
                || (raider.tickCount % 10) != 0) {
            return;
        }
        LivingEntity target = raider.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (target instanceof VillagerEntityMCA victim
                && !victim.isKidnapped()
                && victim.getHealth() <= victim.getMaxHealth() * 0.25F
                && raider.distanceToSqr(victim) <= 4D
                && raider.hasLineOfSight(victim)) {
            tryKidnap(raider, victim);
        }
    }

    /** Starts the kidnapping and, if it began, makes the raider drop its combat state. */
    public static boolean tryKidnap(VillagerEntityMCA raider, VillagerEntityMCA victim) {
        // beginKidnapping runs last, so its side effects happen only after the config and AI
        // checks pass.
        if (!Config.getInstance().enableRaiderKidnapping || raider.isNoAi() || !victim.beginKidnapping(raider)) {
            return false;
        }
        // Dropping the attack and walk targets keeps the raider from continuing to hit the victim
        // it now holds.
        raider.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        raider.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        raider.getNavigation().stop();
        RaiderCombat.clear(raider);
        return true;
    }

    /** Lets an attacking raider, a Ravager, or a Vex on behalf of its raider owner kidnap the victim. */
    public static boolean tryKidnapFromAttack(Entity attacker, VillagerEntityMCA victim) {
        if (attacker instanceof VillagerEntityMCA raider) {
            return tryKidnap(raider, victim);
        }

        if (attacker instanceof Ravager ravager) {
            if (!Config.getInstance().enableRaiderKidnapping
                    || ravager.getTarget() != victim
                    || !ravager.hasLineOfSight(victim)
                    || ravager.distanceToSqr(victim) > 16D
                    || !victim.beginKidnapping(ravager)) {
                return false;
            }
            ravager.setTarget(null);
            ravager.getNavigation().stop();
            return true;
        }

        if (attacker instanceof Vex vex) {
            // A Vex's hit counts as its owner raider's kidnapping, so the owner's range, line of
            // sight and combat state apply. Only the Vex's own targeting is reset here.
            if (!vex.isAlive() || vex.isNoAi() || !(vex.getOwner() instanceof VillagerEntityMCA raider) || !raider.isAlive()
                    || !tryKidnap(raider, victim)) {
                return false;
            }
            vex.setTarget(null);
            vex.setIsCharging(false);
            vex.getNavigation().stop();
            return true;
        }
        return false;
    }

    /**
     * Self-redemption: once a minute, a raider that belongs to a village and is outside a raid, not
     * fighting and not talking to a player may give up raiding. The per-minute chance is derived from
     * the configured chance per day.
     */
    public static void tickSelfRedemption(VillagerEntityMCA raider) {
        // A remainder of 1200 ticks means the check runs once a minute.
        if (raider.tickCount % 1200 != 0 || raider.isPeacefulRaider() || raider.isNoAi()) {
            return;
        }
        // A raider in a raid, fighting, talking to a player, or without a registered village never
        // rolls for redemption.
        if (PillagerRaids.getRaid(raider).isPresent()
                || raider.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                || raider.getInteractions().getInteractingPlayer().isPresent()
                || raider.getResidency().getRegistryVillage().isEmpty()) {
            return;
        }
        double perDay = Math.max(0D, Math.min(1D, Config.getInstance().raiderSelfRedemptionChancePerDay));
        // A Minecraft day is 24000 ticks, so the daily chance becomes a per-tick chance that
        // compounds back to it over one day. The clamp keeps the base of pow within 0 to 1.
        double perTick = 1D - Math.pow(1D - perDay, 1D / 24000D);
        // This compounds the per-tick chance over the 1200 ticks between checks. For example, 0.5
        // per day gives 1 - 0.5^(1200/24000), about 0.034 per check. At 0 it never fires, and at 1
        // it always fires.
        double perMinute = 1D - Math.pow(1D - perTick, 1200D);
        if (raider.getRandom().nextDouble() < perMinute) {
            redeem(raider);
        }
    }

    // --- pursuit ----------------------------------------------------------------------------

    /** Iron golems and guard villagers. */
    public static boolean isDefender(LivingEntity entity) {
        return entity instanceof IronGolem
                || (entity instanceof VillagerEntityMCA villager && villager.isGuard());
    }

    /**
     * The slowest defender within 32 blocks currently chasing this raider, if any.
     *
     * Candidates come from the nearest-living-entities sensor memory rather than a level scan.
     */
    public static Optional<LivingEntity> pursuer(VillagerEntityMCA raider) {
        // When the sensor memory is absent, the result is empty even if defenders are nearby.
        return raider.getBrain().getMemoryInternal(MemoryModuleType.NEAREST_LIVING_ENTITIES).flatMap(entities ->
                entities.stream()
                        .filter(RaiderSocial::isDefender)
                        .filter(LivingEntity::isAlive)
                        .filter(entity -> entity.distanceToSqr(raider) <= 32D * 32D)
                        .filter(entity -> isPursuing(entity, raider))
                        .min(Comparator.comparingDouble(entity -> entity.getAttributeValue(Attributes.MOVEMENT_SPEED))));
    }

    private static boolean isPursuing(LivingEntity defender, VillagerEntityMCA raider) {
        // Golems chase through their mob target, while MCA guards may hold the raider only in
        // their brain's attack memory.
        if (defender instanceof Mob mob && mob.getTarget() == raider) {
            return true;
        }
        return defender instanceof VillagerEntityMCA villager
                && villager.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET).orElse(null) == raider;
    }

    /**
     * A raider being chased is capped at 80% of its pursuer's movement speed. The cap is applied as a
     * ratio of the raider's current speed rather than a flat amount.
     */
    public static void updatePursuitSpeed(VillagerEntityMCA raider) {
        AttributeInstance speed = raider.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        // The old modifier is removed first so that getValue below reads the unslowed speed.
        // Otherwise the ratio would be taken from an already capped value, and the same id would
        // be added twice.
        speed.removeModifier(MCA.locate("raider_pursuit_speed"));

        // Peaceful raiders are not slowed.
        if (raider.isPeacefulRaider()) {
            return;
        }
        pursuer(raider).ifPresent(pursuer -> {
            double current = speed.getValue();
            double cap = pursuer.getAttributeValue(Attributes.MOVEMENT_SPEED) * 0.8D;
            // No modifier is added when the raider is already at or under the cap. The current > 0
            // check keeps cap / current from dividing by zero.
            if (current > cap && current > 0D) {
                // ADD_MULTIPLIED_TOTAL scales the final value by (1 + amount), so an amount of
                // cap/current - 1 lands exactly on the cap. For example, a raider at 0.5 chased by
                // a pursuer at 0.5 has a cap of 0.4 and an amount of -0.2, giving 0.5 * 0.8 = 0.4.
                speed.addTransientModifier(new AttributeModifier(MCA.locate("raider_pursuit_speed"),
                        (cap / current) - 1D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        });
    }
}
