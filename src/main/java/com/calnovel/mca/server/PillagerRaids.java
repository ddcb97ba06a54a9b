/*
 * Tracks custom villagers that replaced raiders, keeping them tied to a vanilla raid, and runs
 * their per-tick raider behaviour. transfer moves a raider's captaincy and raid membership onto
 * the villager and removes the original from the raid. RAID_IDS maps villagers to raid ids and
 * MEMBERS keeps per-raid sets that count and health read; update prunes those sets as raids end or
 * members stray. tick switches villagers between peaceful and hostile, keeps them registered and
 * sends idle ones toward the raid centre, while write and read persist captaincy and raid id.
 */
package com.calnovel.mca.server;

import com.calnovel.mca.entity.FamilyNames;
import com.calnovel.mca.entity.VillagerEntityMCA;
import com.calnovel.mca.entity.ai.MemoryModuleTypeMCA;
import com.calnovel.mca.registry.ProfessionsMCA;
import com.google.common.collect.MapMaker;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.OminousBottleAmplifier;

public final class PillagerRaids {
    /**
     * Holds the last peaceful flag seen per villager. A change, or a first sighting, triggers the
     * state reset in tick.
     */
    private static final Map<VillagerEntityMCA, Boolean> PEACEFUL_STATES = new MapMaker().weakKeys().makeMap();
    /**
     * Stores raid ids rather than Raid objects and resolves them through the level's raids on each
     * use, so a stale id simply yields no raid.
     */
    private static final Map<VillagerEntityMCA, Integer> RAID_IDS = new MapMaker().weakKeys().makeMap();
    /**
     * Villagers converted from captains. Each entry is consumed by dropCaptainLoot.
     */
    private static final Set<VillagerEntityMCA> CAPTAINS =
            Collections.newSetFromMap(new MapMaker().weakKeys().makeMap());
    /**
     * Per-raid member sets whose inner sets are weak-keyed too, built the same way at every
     * computeIfAbsent.
     */
    private static final Map<Raid, Set<VillagerEntityMCA>> MEMBERS = new MapMaker().weakKeys().makeMap();

    private PillagerRaids() {
    }

    /**
     * Captaincy is recorded even when there is no raid. Membership is stored under both the id and
     * the Raid object before the original leaves the raid. A patrol leader also clears its wave's
     * leader slot, and the bossbar is refreshed last.
     */
    public static void transfer(Raider original, VillagerEntityMCA person) {
        if (original.isCaptain())
            CAPTAINS.add(person);
        Raid raid = original.getCurrentRaid();
        if (raid == null)
            return;

        ServerLevel world = (ServerLevel) original.level();
        world.getRaids().getId(raid).ifPresent(id -> RAID_IDS.put(person, id));
        MEMBERS.computeIfAbsent(raid, ignored ->
                Collections.newSetFromMap(new MapMaker().weakKeys().makeMap())).add(person);
        raid.removeFromRaid(world, original, false);
        if (original.isPatrolLeader())
            raid.removeLeader(original.getWave());
        raid.updateBossbar();
    }

    /**
     * Counts only active members, and a raid with no entry counts zero. health sums the current
     * health of the same members.
     */
    public static int count(Raid raid) {
        return (int) members(raid).stream().filter(PillagerRaids::active).count();
    }

    public static float health(Raid raid) {
        return (float) members(raid).stream().filter(PillagerRaids::active)
                .mapToDouble(LivingEntity::getHealth).sum();
    }

    private static Set<VillagerEntityMCA> members(Raid raid) {
        return MEMBERS.getOrDefault(raid, Set.of());
    }

    /**
     * Active means alive, not removed, hostile and still holding a raider profession.
     */
    private static boolean active(VillagerEntityMCA person) {
        return person.isAlive() && !person.isRemoved() && person.isHostile()
                && ProfessionsMCA.isRaider(person.getProfession());
    }

    /**
     * When a raid is over or stopped, all its members' ids and the set are dropped. Otherwise a
     * member is pruned when it is inactive, in another level, or at least 112 blocks from the
     * centre (12,544 = 112²).
     */
    public static void update(Raid raid, ServerLevel world) {
        Set<VillagerEntityMCA> members = MEMBERS.get(raid);
        if (members == null)
            return;
        if (raid.isOver() || raid.isStopped()) {
            members.forEach(RAID_IDS::remove);
            MEMBERS.remove(raid);
            return;
        }
        members.removeIf(person -> {
            boolean remove = !active(person) || person.level() != world
                    || person.blockPosition().distSqr(raid.getCenter()) >= 12_544.0D;
            if (remove)
                RAID_IDS.remove(person);
            return remove;
        });
    }

    /**
     * The profession is re-read after the social ticks, so the rest runs only for a villager that
     * is still a raider.
     */
    public static void tick(VillagerEntityMCA person) {
        if (!ProfessionsMCA.isRaider(person.getProfession()))
            return;
        RaiderSocial.tickKidnapping(person);
        RaiderSocial.tickSelfRedemption(person);
        if (!ProfessionsMCA.isRaider(person.getProfession()))
            return;
        ServerLevel world = (ServerLevel) person.level();

        boolean peaceful = person.isPeacefulRaider();
        // put returns the previous flag. A null on first sighting counts as a change, so every
        // villager gets one reset when first ticked.
        Boolean previous = PEACEFUL_STATES.put(person, peaceful);
        if (previous == null || previous != peaceful) {
            RaiderCombat.clear(person);
            person.stopUsingItem();
            person.setChargingCrossbow(false);
            person.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            person.getBrain().eraseMemory(MemoryModuleType.HURT_BY_ENTITY);
            person.getBrain().eraseMemory(MemoryModuleType.NEAREST_HOSTILE);
            person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            person.getBrain().eraseMemory(MemoryModuleType.PATH);
            person.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
            person.getBrain().eraseMemory(MemoryModuleTypeMCA.NEAREST_GUARD_ENEMY);
            person.getBrain().eraseMemory(MemoryModuleTypeMCA.WEARS_ARMOR);
            // Turning peaceful empties both hands, leaves the raid and refreshes the bossbar.
            if (peaceful) {
                person.setItemInHand(person.getDominantHand(), ItemStack.EMPTY);
                person.setItemInHand(person.getOpposingHand(), ItemStack.EMPTY);
                getRaid(person).ifPresent(raid -> {
                    Set<VillagerEntityMCA> members = MEMBERS.get(raid);
                    if (members != null)
                        members.remove(person);
                    raid.updateBossbar();
                });
                RAID_IDS.remove(person);
            }
            person.refreshBrain(world);
        }
        if (peaceful) {
            RaiderSocial.updatePursuitSpeed(person);
            return;
        }

        RaiderSocial.updatePursuitSpeed(person);
        RaiderCombat.tick(person);

        // Only villagers with a raid id take part in the raid upkeep below. A missing, over or
        // stopped raid clears the id.
        Integer id = RAID_IDS.get(person);
        if (id == null)
            return;
        Raid raid = world.getRaids().get(id);
        if (raid == null || raid.isOver() || raid.isStopped()) {
            RAID_IDS.remove(person);
            return;
        }

        // Adding to a set is a no-op when the villager is already present. This also registers
        // membership for a raid first reached here, such as after a load.
        MEMBERS.computeIfAbsent(raid, ignored ->
                Collections.newSetFromMap(new MapMaker().weakKeys().makeMap())).add(person);
        // Every 100 ticks of age, refreshes the bossbar. If the villager has no attack or walk
        // target, it walks toward the raid centre at speed 0.65 with an 8-block tolerance.
        if (person.tickCount % 100 == 0) {
            raid.updateBossbar();
            if (!person.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                    && !person.getBrain().hasMemoryValue(MemoryModuleType.WALK_TARGET))
                person.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                        new WalkTarget(new BlockPosTracker(raid.getCenter()), 0.65F, 8));
        }
    }

    public static Optional<Raid> getRaid(VillagerEntityMCA person) {
        Integer id = RAID_IDS.get(person);
        return id != null && person.level() instanceof ServerLevel world
                ? Optional.ofNullable(world.getRaids().get(id))
                : Optional.empty();
    }

    public static boolean belongsTo(Raid raid, LivingEntity entity) {
        return entity instanceof Raider raider && raider.getCurrentRaid() == raid
                || entity instanceof VillagerEntityMCA person && getRaid(person).orElse(null) == raid;
    }

    /**
     * Prefers the remembered attacker if it passes the checks. Otherwise it picks the nearest
     * valid player among visible entities, and the nearest valid target of any kind only when no
     * player qualifies.
     */
    public static Optional<LivingEntity> findTarget(VillagerEntityMCA person) {
        if (person.isPeacefulRaider())
            return Optional.empty();
        Optional<LivingEntity> attacker = person.getBrain()
                .getMemoryInternal(MemoryModuleType.HURT_BY_ENTITY);
        // Johnny retaliates against anyone who is not a raider, while other raiders spare family
        // and allies. Kidnapped villagers and creative, spectator or menu-open players are never
        // retaliated against.
        if (attacker.isPresent() && (isJohnny(person) ? !isRaiderTarget(attacker.get())
                : !RaiderSocial.isFamily(person, attacker.get())
                        && !person.isAlliedTo(attacker.get()))
                && attacker.get().isAlive()
                && !(attacker.get() instanceof VillagerEntityMCA captive && captive.isKidnapped())
                && person.canAttack(attacker.get()) && person.hasLineOfSight(attacker.get())
                && !(attacker.get() instanceof Player player && (player.isCreative()
                        || player.isSpectator() || RaiderSocial.isMenuOpen(player))))
            return attacker;
        return person.getBrain().getMemoryInternal(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES)
                .flatMap(visible -> {
                    Optional<LivingEntity> playerTarget = visible.find(target ->
                                    target instanceof Player && isTarget(person, target))
                            .min(Comparator.comparingDouble(person::distanceToSqr));
                    return playerTarget.isPresent() ? playerTarget : visible.find(target ->
                                    isTarget(person, target))
                            .min(Comparator.comparingDouble(person::distanceToSqr));
                });
    }

    /**
     * Matched by the vindicator profession and an exact first name.
     */
    public static boolean isJohnny(VillagerEntityMCA person) {
        return person.getProfession() == ProfessionsMCA.VINDICATOR
                && FamilyNames.firstName(person.getName().getString()).equals("Johnny");
    }

    public static boolean isRaiderTarget(LivingEntity target) {
        return target instanceof Raider || target instanceof VillagerEntityMCA person
                && ProfessionsMCA.isRaider(person.getProfession());
    }

    /**
     * Checks run in order: basic validity, then menu-open players are excluded. Johnny targets
     * non-raiders except creative, spectator or friendly players. Others skip allies and family
     * and attack players only when angry. Unless a witch, they attack non-hostile custom
     * villagers, vanilla villagers and iron golems.
     */
    private static boolean isTarget(VillagerEntityMCA person, LivingEntity target) {
        if (!target.isAlive() || target == person || !person.canAttack(target)
                || target instanceof VillagerEntityMCA captive && captive.isKidnapped())
            return false;
        if (target instanceof Player player && RaiderSocial.isMenuOpen(player))
            return false;
        if (isJohnny(person))
            return !isRaiderTarget(target) && (!(target instanceof Player player)
                    || !player.isCreative() && !player.isSpectator()
                    && !RaiderSocial.isFriendly(person, player));
        if (person.isAlliedTo(target) || RaiderSocial.isFamily(person, target))
            return false;
        if (target instanceof Player player)
            return RaiderSocial.isAngryAt(person, player);
        if (person.getProfession() == ProfessionsMCA.WITCH)
            return false;
        if (target instanceof VillagerEntityMCA villager)
            return !villager.isHostile();
        return target instanceof Villager || target instanceof IronGolem;
    }

    /**
     * Removing the id first makes a repeated call a no-op. A player killer is passed to
     * addHeroOfTheVillage for that raid.
     */
    public static void onDeath(VillagerEntityMCA person, DamageSource source) {
        Integer id = RAID_IDS.remove(person);
        if (id == null || !(person.level() instanceof ServerLevel world))
            return;
        Raid raid = world.getRaids().get(id);
        if (raid == null)
            return;
        Set<VillagerEntityMCA> members = MEMBERS.get(raid);
        if (members != null)
            members.remove(person);
        if (source.getEntity() instanceof Player player)
            raid.addHeroOfTheVillage(player);
        raid.updateBossbar();
    }

    /**
     * Discards vexes and evoker fangs owned by this villager within 64 blocks. It then clears all
     * raid records, combat state, the relevant memories and both hands.
     */
    public static void leaveProfession(VillagerEntityMCA person) {
        if (person.level() instanceof ServerLevel world) {
            world.getEntitiesOfClass(Vex.class, person.getBoundingBox().inflate(64.0),
                            vex -> vex.getOwner() == person)
                    .forEach(Vex::discard);
            world.getEntitiesOfClass(EvokerFangs.class, person.getBoundingBox().inflate(64.0),
                            fangs -> fangs.getOwner() == person)
                    .forEach(EvokerFangs::discard);
        }
        getRaid(person).ifPresent(raid -> {
            Set<VillagerEntityMCA> members = MEMBERS.get(raid);
            if (members != null)
                members.remove(person);
            raid.updateBossbar();
        });
        RAID_IDS.remove(person);
        CAPTAINS.remove(person);
        PEACEFUL_STATES.remove(person);
        RaiderCombat.clear(person);
        person.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        person.getBrain().eraseMemory(MemoryModuleType.HURT_BY_ENTITY);
        person.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        person.getBrain().eraseMemory(MemoryModuleType.PATH);
        person.getBrain().eraseMemory(MemoryModuleTypeMCA.WEARS_ARMOR);
        person.setItemInHand(person.getDominantHand(), ItemStack.EMPTY);
        person.setItemInHand(person.getOpposingHand(), ItemStack.EMPTY);
    }

    /**
     * A false from remove means the villager is not a captain or the loot already dropped, so the
     * bottle drops at most once per captaincy. nextInt(5) gives an amplifier from 0 to 4.
     */
    public static void dropCaptainLoot(VillagerEntityMCA person, ServerLevel world) {
        if (!CAPTAINS.remove(person))
            return;
        ItemStack bottle = new ItemStack(Items.OMINOUS_BOTTLE);
        bottle.set(DataComponents.OMINOUS_BOTTLE_AMPLIFIER,
                new OminousBottleAmplifier(person.getRandom().nextInt(5)));
        person.spawnAtLocation(world, bottle, 1.0F);
    }

    /**
     * Captaincy is always written, and the raid id only when one is present, so read treats a
     * missing key as no raid.
     */
    public static void write(VillagerEntityMCA person, CompoundTag data) {
        data.putBoolean("PillagerCaptain", CAPTAINS.contains(person));
        Integer id = RAID_IDS.get(person);
        if (id != null)
            data.putInt("PillagerRaid", id);
    }

    /**
     * Prior state is cleared first, so reading into an existing entity keeps no stale captaincy or
     * raid id. Membership is restored only if the raid exists and is not over.
     */
    public static void read(VillagerEntityMCA person, CompoundTag data) {
        CAPTAINS.remove(person);
        if (data.getBooleanOr("PillagerCaptain", false))
            CAPTAINS.add(person);
        RAID_IDS.remove(person);
        data.getInt("PillagerRaid").ifPresent(id -> {
            RAID_IDS.put(person, id);
            if (person.level() instanceof ServerLevel world) {
                Raid raid = world.getRaids().get(id);
                if (raid != null && !raid.isOver())
                    MEMBERS.computeIfAbsent(raid, ignored ->
                            Collections.newSetFromMap(new MapMaker().weakKeys().makeMap())).add(person);
            }
        });
    }
}
